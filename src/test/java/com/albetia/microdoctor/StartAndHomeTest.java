/*
 * Robolectric tests that drive the app from the splash screen through choosing a city to the home
 * screen, against a test backend whose state supplies cities, adverts and the latest version.
 * Where the splash goes depends only on whether a city_id is already saved in user info. The
 * helpers firstCityList and home reach the two starting points: the first-start city list, or home
 * with city 31 saved. Lists and the banner load asynchronously, so every read of them first waits
 * on until for an adapter.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.frag.MainFragment;
import com.albetia.microdoctor.frag.UserFragment;
import com.albetia.microdoctor.utils.UserInfoUtils;

import backend.Backend;

/** Application start, splash, choose a city, home. */
public class StartAndHomeTest extends AppTestBase {

    @Test
    public void splashOpensTheCityListOnFirstStartAndMakesTheImageCache() {
        // Nothing is saved yet, so this is the first-start path; the image cache directory must
        // already exist once the splash is open.
        Activity splash = open(StartActivity.class, null);
        assertTrue(new File(ConstantParam.IMAGE_SAVE_CACHE).isDirectory());
        // Lets 1000 ms pass so the splash has started its next screen before it is inspected.
        pass(1000);
        Intent next = started(splash);
        assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
        // The is_first extra marks this city list as opened from a first start rather than from
        // the home label.
        assertTrue(next.getBooleanExtra("is_first", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensHomeWhenACityIsSaved() {
        // A saved city_id of "31" sends the splash straight to home instead of the city list.
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        Activity splash = open(StartActivity.class, null);
        pass(1000);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    /**
     * Reaches the city list the first-start way and returns once its list has an adapter, so
     * callers can read rows at once.
     */
    private CityListActivity firstCityList() {
        Activity splash = open(StartActivity.class, null);
        pass(1000);
        final CityListActivity cities = (CityListActivity) follow(splash);
        final ListView list = cities.findViewById(R.id.lv_country_all_list);
        assertTrue(until(() -> list.getAdapter() != null));
        return cities;
    }

    @Test
    public void pickingACityOnFirstStartSavesItAndOpensHome() {
        CityListActivity cities = firstCityList();
        ListView list = cities.findViewById(R.id.lv_country_all_list);
        // Skipping the header views makes row the first data row; performItemClick below receives
        // it as both position and id.
        int row = list.getHeaderViewsCount(); // sorted by spelling: 北京 first
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("31", UserInfoUtils.getUserInfo(app, "city_id"));
        assertEquals("北京", UserInfoUtils.getUserInfo(app, "city_name"));
        // A pick saves the city's id, name and phone number in user info before home is started.
        assertEquals("010-65001031", UserInfoUtils.getUserInfo(app, "telphone"));
        assertEquals(MainActivity.class.getName(), started(cities).getComponent().getClassName());
    }

    @Test
    public void theLocatedCityRowPicksThatCity() {
        CityListActivity cities = firstCityList();
        TextView located = cities.findViewById(R.id.tv_city_location);
        // No location properties are set in this class, so the located row shows the default city,
        // whose id is "34".
        assertEquals("深圳", located.getText().toString());
        click(located);
        assertEquals("34", UserInfoUtils.getUserInfo(app, "city_id"));
        assertEquals("深圳", UserInfoUtils.getUserInfo(app, "city_name"));
    }

    @Test
    public void searchFiltersByNameOrSpelling() {
        CityListActivity cities = firstCityList();
        ListView list = cities.findViewById(R.id.lv_country_all_list);
        EditText search = cities.findViewById(R.id.et_city_search);
        // "shang" matches by spelling and "成" matches by name; each search must also drop the
        // cities that no longer match.
        search.setText("shang");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(() -> rows(list).contains("上海")));
        assertFalse(rows(list).contains("北京"));
        search.setText("成");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(() -> rows(list).contains("成都")));
        assertFalse(rows(list).contains("上海"));
    }

    /**
     * Saves city 31 and its name first so MainActivity opens straight on home without going
     * through the splash.
     */
    private MainActivity home() {
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        UserInfoUtils.saveUserInfo(app, "city_name", "北京");
        return open(MainActivity.class, null);
    }

    @Test
    public void homeShowsTheBannerAndModulesOpenTheirScreens() {
        MainActivity home = home();
        View main = fragment(home.getSupportFragmentManager(), MainFragment.class).getView();
        ViewPager banner = main.findViewById(R.id.viewpager);
        // For city 31 the banner pager is expected to hold 3 pages once its adverts have loaded.
        assertTrue(until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3));
        click(main.findViewById(R.id.tv_main_mrtj));
        // The module click stores class_id "2" in user info before starting ModulesMainActivity.
        assertEquals("2", UserInfoUtils.getUserInfo(app, "class_id"));
        assertEquals(ModulesMainActivity.class.getName(), started(home).getComponent().getClassName());
        click(home.findViewById(R.id.rb_main_user));
        assertTrue(fragment(home.getSupportFragmentManager(), UserFragment.class).isVisible());
        assertFalse(fragment(home.getSupportFragmentManager(), MainFragment.class).isVisible());
    }

    @Test
    public void theCityLabelOpensTheCityListAndHomeRelabelsOnReturn() {
        MainActivity home = home();
        MainFragment mainFragment = fragment(home.getSupportFragmentManager(), MainFragment.class);
        View banner = mainFragment.getView().findViewById(R.id.fl_common_viewpager);
        assertTrue(until(() -> ((ViewPager) banner.findViewById(R.id.viewpager)).getAdapter() != null));
        TextView label = mainFragment.getView().findViewById(R.id.tv_base_top_back);
        assertEquals("北京", label.getText().toString());
        click(label);
        CityListActivity cities = (CityListActivity) follow(home);
        ListView list = cities.findViewById(R.id.lv_country_all_list);
        assertTrue(until(() -> list.getAdapter() != null));
        // With the header offset, +1 is the second data row of the sorted list.
        int row = list.getHeaderViewsCount() + 1; // 成都
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(cities.isFinishing());
        // Delivers the finished city list's result to home, which is what relabels the label and
        // reloads the banner.
        returnResult(home, cities);
        assertEquals("成都", label.getText().toString());
        assertEquals("36", UserInfoUtils.getUserInfo(app, "city_id"));
        assertTrue(until(() -> banner.getVisibility() == View.GONE)); // 成都 has no adverts
        click(label);
        CityListActivity again = (CityListActivity) follow(home);
        ListView cities2 = again.findViewById(R.id.lv_country_all_list);
        assertTrue(until(() -> cities2.getAdapter() != null));
        // tapRow counts data rows, so 0 is the first city without adding the header count.
        tapRow(cities2, 0); // 北京
        returnResult(home, again);
        // Back on city 31 the adverts return and the banner becomes visible again.
        assertTrue(until(() -> banner.getVisibility() == View.VISIBLE));
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() {
        // Raising the backend's latest version makes home show an update dialog while it opens.
        Backend.setLatestVersion(2, "2.0");
        home();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivity home = home();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the exit hint and leaves home open; the second, pressed
        // right after, finishes it.
        assertEquals(str(R.string.eixt_soft), toast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
