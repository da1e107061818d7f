/*
 * Exercises the shop module against Backend, whose state holds JSON arrays that each test edits
 * before or during a screen's load. Helpers reach screens as a user would: shopList saves a city
 * and taps the first module, firstShop taps the first shop row, and timeList logs in, ticks a
 * service and opens the time screen. Other helpers start a screen directly from a hand-built
 * intent with the extras the previous screen would pass. Loads are awaited with until on a visible
 * effect. Every test that stops Backend starts it again before it returns.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.frag.MainFragment;
import com.albetia.microdoctor.frag.ShopListFragment;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;

import backend.Backend;

/** Browse shops, a shop, book in a shop, comments, photos. */
public class ShopTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    /** Home in 北京, then the first module button (推拿正骨, class 1): the shop list tab. */
    private ShopListFragment shopList() {
        // The saved city decides which shops load; a later check expects a shop of another city to
        // be absent.
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        UserInfoUtils.saveUserInfo(app, "city_name", "北京");
        MainActivity home = open(MainActivity.class, null);
        MainFragment main = fragment(home.getSupportFragmentManager(), MainFragment.class);
        click(main.getView().findViewById(R.id.tv_main_tnzg));
        ModulesMainActivity modules = (ModulesMainActivity) follow(home);
        ShopListFragment shops = fragment(modules.getSupportFragmentManager(), ShopListFragment.class);
        ListView list = shops.getView().findViewById(R.id.rlv_modules);
        // Waiting for an adapter keeps callers from reading rows before the list has any.
        assertTrue(until(() -> list.getAdapter() != null));
        return shops;
    }

    private static void idle() {
        // Runs everything already posted to the main looper, such as the work a click or an item
        // pick queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listOf(ShopListFragment shops) {
        return shops.getView().findViewById(R.id.rlv_modules);
    }
    /** Picks row i of the filter popup that is showing. */
    private void pickInPopup(int i) {
        // Only the most recently shown popup is read, so a filter bar item must have been clicked
        // just before.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView lv = window.getContentView().findViewById(R.id.lv_left);
        // The row is a fresh adapter view, not an attached child; the index serves as both
        // position and id, and idle lets the reload that the pick triggers start.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    /**
     * Opens the shop screen directly with the id and title extras that a list row passes. The
     * phone number being filled marks the shop detail as loaded.
     */
    private ShopDetailsActivity shop(String id, String title) {
        Intent i = new Intent();
        i.putExtra("id", id);
        i.putExtra("title", title);
        ShopDetailsActivity details = open(ShopDetailsActivity.class, i);
        TextView phone = details.findViewById(R.id.tv_shop_info_phone);
        assertTrue(until(() -> phone.length() > 0));
        return details;
    }

    /**
     * Builds a Backend shop row in class 1 and city 31, the module and city that shopList opens,
     * so every such row joins that list.
     */
    private static JSONObject shopRow(String id, String name) throws Exception {
        return new JSONObject().put("shop_id", id).put("shop_name", name).put("class_id", "1").put("city_id", "31")
                .put("area_id", "1").put("tel_phone", "010-1").put("shop_address", "地址").put("latitude", "39.9")
                .put("longitude", "116.4").put("is_can_appointment", "1").put("is_can_use_coupon", "0")
                .put("shop_img", "grey").put("appointment_count", "0").put("items", new JSONArray().put("1"));
    }

    // ---------------------------------------------------------------- browse shops

    @Test
    public void theModuleButtonListsItsShopsUnderABannerAndARowOpensTheShop() {
        ShopListFragment shops = shopList();
        ListView list = listOf(shops);
        String rows = rows(list);
        // The message is the whole row text, so a failure shows what was listed.
        assertTrue(rows, rows.contains("康复推拿馆") && rows.contains("颐和养生堂") && rows.contains("老字号推拿"));
        assertFalse(rows.contains("悦容美容院")); // class 2
        assertFalse(rows.contains("浦东推拿中心")); // 上海
        ViewPager banner = shops.getView().findViewById(R.id.viewpager);
        assertEquals(2, banner.getAdapter().getCount());
        // The banner keeps a 4:1 ratio; a width of 480 would give a height of 120.
        assertEquals(banner.getLayoutParams().width / 4, banner.getLayoutParams().height);
        tapRow(list, 0);
        Intent next = started(shops.getActivity());
        assertEquals(ShopDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the shop id and its name as extras; the name becomes the details screen's
        // title.
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("康复推拿馆", next.getStringExtra("title"));
        click(shops.getView().findViewById(R.id.tv_base_top_back));
        // The back button in the top bar finishes the module screen.
        assertTrue(shops.getActivity().isFinishing());
    }

    @Test
    public void areaOrderAndTypeFiltersReloadTheList() {
        ShopListFragment shops = shopList();
        ListView list = listOf(shops);
        click(shops.getView().findViewById(R.id.ll_filter_area));
        assertTrue(until(() -> shadowOf(app).getLatestPopupWindow() != null));
        pickInPopup(2); // 全部区域, 朝阳区, 海淀区
        // Waits for the filtered reload to drop a shop outside the chosen district, then checks
        // that a shop inside it stayed.
        assertTrue(until(() -> !rows(list).contains("康复推拿馆")));
        assertTrue(rows(list).contains("颐和养生堂"));
        assertEquals("海淀区", texts(shops.getView().findViewById(R.id.tv_filter_area)).trim());
        click(shops.getView().findViewById(R.id.ll_filter_area));
        pickInPopup(0);
        // Row 0 clears the district filter, so every shop returns.
        assertTrue(until(() -> rows(list).contains("康复推拿馆")));

        click(shops.getView().findViewById(R.id.ll_filter_order));
        pickInPopup(2); // 预约最多: 颐和养生堂 (30) first
        // The position of a name in the joined row text stands for its position in the list.
        assertTrue(until(() -> rows(list).indexOf("颐和养生堂") >= 0
                && rows(list).indexOf("颐和养生堂") < rows(list).indexOf("康复推拿馆")));

        click(shops.getView().findViewById(R.id.ll_filter_type));
        pickInPopup(2); // 有优惠券
        // The type filter holds one choice at a time: switching to 可预约 brings back a shop that the
        // coupon filter hid, while a third shop stays out under both choices.
        assertTrue(until(() -> !rows(list).contains("颐和养生堂")));
        assertTrue(rows(list).contains("康复推拿馆"));
        assertFalse(rows(list).contains("老字号推拿"));
        click(shops.getView().findViewById(R.id.ll_filter_type));
        pickInPopup(1); // 可预约
        assertTrue(until(() -> rows(list).contains("颐和养生堂")));
        assertFalse(rows(list).contains("老字号推拿"));
    }

    @Test
    public void aFullPageAsksForTheNextAtTheEndOnceAndPullingReloadsTheFirst() throws Exception {
        // 27 extra rows plus the module's seeded shops make exactly 30, one full page. Reaching
        // the end makes the list ask once for a second page, which is empty, so it shows the
        // no-more-data toast and still holds 30 rows.
        for (int i = 0; i < 27; i++) {
            Backend.state().getJSONArray("shops").put(shopRow("" + (100 + i), "分店" + i));
        }
        ShopListFragment shops = shopList();
        ListView list = listOf(shops);
        assertEquals(30, dataRows(list));
        stopAtEnd(shops, list);
        assertTrue(until(() -> str(R.string.no_more_data).equals(toast())));
        assertEquals(30, dataRows(list));

        // 31 more rows raise the total to 61, more than two pages of 30. After a pull, the
        // reloaded first page is full again and the footer for loading more comes back.
        for (int i = 0; i < 31; i++) {
            Backend.state().getJSONArray("shops").put(shopRow("" + (200 + i), "新开分店" + i));
        }
        // A pull restarts from the first page, not from where paging stopped.
        pull(list);
        assertTrue(until(() -> list.getFooterViewsCount() == 1));
        pagesOnce(shops, list);
        assertTrue(rows(list).contains("新开分店30"));
    }

    @Test
    public void aReloadThatBringsAdvertsBackShowsTheBannerAgain() throws Exception {
        ShopListFragment shops = shopList();
        ViewPager banner = shops.getView().findViewById(R.id.viewpager);
        // The seeded adverts are kept so that they can be put back after the empty reload.
        JSONArray adverts = Backend.state().getJSONArray("adverts");
        remove("adverts");
        click(shops.getView().findViewById(R.id.ll_filter_order));
        // Any filter pick reloads the list; the order filter is used only to cause that reload.
        pickInPopup(1);
        assertTrue(until(() -> banner.getVisibility() == View.GONE));
        Backend.state().put("adverts", adverts);
        click(shops.getView().findViewById(R.id.ll_filter_order));
        pickInPopup(2);
        assertTrue(until(() -> banner.getVisibility() == View.VISIBLE));
        // Restoring the same adverts restores the banner's two pages.
        assertEquals(2, banner.getAdapter().getCount());
    }

    /**
     * Fakes a downward drag, with event times that grow with y so the drag moves over time.
     */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The moves run 60, 160 and so on up to 1160, since 1260 passes 1200. Down is at y 10 and
        // up is at y 1200 after 1300 ms.
        for (int y = 60; y <= 1200; y += 100) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    @Test
    public void aModuleWithoutShopsOrAdvertsShowsNoDataAndAFailedLoadRetriesOnTap() {
        // In city 33 this module has neither shops nor adverts, so the first load ends in the
        // no-data view.
        UserInfoUtils.saveUserInfo(app, "city_id", "33");
        UserInfoUtils.saveUserInfo(app, "city_name", "广州");
        MainActivity home = open(MainActivity.class, null);
        click(fragment(home.getSupportFragmentManager(), MainFragment.class).getView().findViewById(R.id.tv_main_tnzg));
        ModulesMainActivity modules = (ModulesMainActivity) follow(home);
        View page = fragment(modules.getSupportFragmentManager(), ShopListFragment.class).getView();
        View error = page.findViewById(R.id.ll_loadding_error);
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(str(R.string.no_data), texts(error).trim());

        // With Backend stopped, tapping the error view retries the load; the retry fails and the
        // view switches to the load-error tip.
        Backend.stop();
        click(error);
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE
                && texts(error).trim().equals(str(R.string.loadding_error_tip))));
        // Started again so later tests find Backend running.
        Backend.start();
    }

    @Test
    public void theAreaFilterSaysSoWhenAreasFailOrThereAreNone() {
        ShopListFragment shops = shopList();
        // A failed area request shows the network toast.
        Backend.stop();
        click(shops.getView().findViewById(R.id.ll_filter_area));
        assertTrue(until(() -> str(R.string.net_error).equals(toast())));
        Backend.start();
        // An empty areas table gives the no-data toast, and no popup is left showing.
        remove("areas");
        click(shops.getView().findViewById(R.id.ll_filter_area));
        assertTrue(until(() -> str(R.string.no_data).equals(toast())));
        assertTrue(shadowOf(app).getLatestPopupWindow() == null || !shadowOf(app).getLatestPopupWindow().isShowing());
    }

    // ---------------------------------------------------------------- a shop

    /** From the home screen: the first shop of the list, opened by its row. */
    private ShopDetailsActivity firstShop() {
        ShopListFragment shops = shopList();
        tapRow(listOf(shops), 0);
        // The first row is followed to the shop screen it started, which then loads its detail.
        ShopDetailsActivity details = (ShopDetailsActivity) follow(shops.getActivity());
        TextView phone = details.findViewById(R.id.tv_shop_info_phone);
        assertTrue(until(() -> phone.length() > 0));
        return details;
    }

    @Test
    public void aShopShowsPhotosServicesAndCommentsAndDialsAndMapsItself() {
        ShopDetailsActivity details = firstShop();
        assertEquals("康复推拿馆", ((TextView) details.findViewById(R.id.tv_base_top_title)).getText().toString());
        // The photo pager holds the shop's two images.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListView services = details.findViewById(R.id.listview);
        String rows = rows(services);
        assertTrue(rows, rows.contains("全身推拿") && rows.contains("肩颈调理") && rows.contains("正骨复位"));
        // The first service starts ticked and the others unticked.
        assertTrue(checkBox(services, 0).isChecked());
        assertFalse(checkBox(services, 1).isChecked());
        TextView comments = details.findViewById(R.id.tv_shop_info_comment_num);
        // The count text is format_shop_comment_num filled with 2, the number of comments seeded
        // for the first shop.
        assertEquals(str(R.string.format_shop_comment_num, "2"), comments.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_shop_info_appointment).getVisibility());

        click(details.findViewById(R.id.tv_shop_info_phone));
        Intent dial = started(details);
        // The phone row opens the dialer with the shop's number; it does not place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-85001001", dial.getDataString());

        click(details.findViewById(R.id.ll_shop_info_address));
        Activity map = follow(details);
        assertEquals("康复推拿馆", ((TextView) map.findViewById(R.id.tv_base_top_title)).getText().toString());
        assertEquals("康复推拿馆", ((TextView) map.findViewById(R.id.tv_map_address)).getText().toString());
        // map_position_format is filled with latitude and longitude at four decimals.
        assertEquals(str(R.string.map_position_format, "39.9080", "116.4600"),
                ((TextView) map.findViewById(R.id.tv_current_position)).getText().toString());
        // The map is opened for one shop only, so the top bar of the map screen is hidden.
        assertEquals(View.GONE, map.findViewById(R.id.ll_map_top).getVisibility());

        // The third service row carries item id 3 and passes is_show true to the service screen.
        services.performItemClick(services.getChildAt(2), 2, 2);
        Intent item = started(details);
        assertEquals(ServiceDetailsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("3", item.getStringExtra("id"));
        assertTrue(item.getBooleanExtra("is_show", false));
    }

    private static CheckBox checkBox(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.cb_service);
    }

    /**
     * The collect button is found by its tag inside the top bar's more area.
     */
    private static View collectButton(Activity details) {
        return details.findViewById(R.id.ll_base_top_more).findViewWithTag("collect");
    }

    /**
     * Compares the resource id that Robolectric recorded when the background drawable was created,
     * which tells which icon is shown.
     */
    private static boolean shows(View v, int drawable) {
        return shadowOf(v.getBackground()).getCreatedFromResId() == drawable;
    }

    @Test
    public void collectingAShopNeedsALoginAndTogglesOnTheServer() {
        ShopDetailsActivity details = firstShop();
        click(collectButton(details));
        // While logged out, collecting starts the login screen and changes nothing on the server.
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());

        login("13800000002");
        // The shop is opened again after login so that it loads with the user known.
        details = firstShop();
        View collect = collectButton(details);
        assertTrue(shows(collect, R.drawable.collect));
        click(collect);
        assertTrue(until(() -> str(R.string.collect_su).equals(toast())));
        // collected looks in Backend for a row with user 2, type 1 and shop 1. Each tap toggles
        // both that row and the icon.
        assertTrue(collected("2", "1", "1"));
        assertTrue(shows(collect, R.drawable.collected));
        click(collect);
        assertTrue(until(() -> str(R.string.collect_delete_su).equals(toast())));
        assertFalse(collected("2", "1", "1"));
        assertTrue(shows(collect, R.drawable.collect));
    }

    @Test
    public void aCollectTheServerAlreadyHasCountsAsCollectedAndFailuresKeepTheIcon() throws Exception {
        login("13800000002");
        ShopDetailsActivity details = shop("1", "康复推拿馆");
        View collect = collectButton(details);
        // The row is inserted after the screen loaded, so the app still shows the shop as not
        // collected. The server answers that the row already exists, with collect_re, and the icon
        // turns to collected anyway.
        Backend.state().getJSONArray("collects").put(new JSONObject().put("user_id", "2").put("type", "1").put("key_id", "1"));
        click(collect);
        assertTrue(until(() -> str(R.string.collect_re).equals(toast())));
        assertTrue(shows(collect, R.drawable.collected));

        // With the table emptied, removing fails and the icon stays collected; the icon also stays
        // when Backend is down.
        remove("collects");
        click(collect);
        assertTrue(until(() -> str(R.string.collect_delete_fa).equals(toast())));
        assertTrue(shows(collect, R.drawable.collected));

        Backend.stop();
        click(collect);
        assertTrue(until(() -> str(R.string.net_error).equals(toast())));
        assertTrue(shows(collect, R.drawable.collected));
        Backend.start();
    }

    @Test
    public void bookingNeedsALoginAndIsOfferedOnlyByShopsThatTakeBookings() {
        ShopDetailsActivity details = shop("1", "康复推拿馆");
        click(details.findViewById(R.id.tv_shop_info_appointment));
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
        ShopDetailsActivity noBooking = shop("4", "足道足疗");
        // Shop 4 does not take bookings, so its booking button is hidden.
        assertEquals(View.GONE, noBooking.findViewById(R.id.tv_shop_info_appointment).getVisibility());
    }

    @Test
    public void aNewIntentShowsTheShopItNames() {
        Intent i = new Intent(app, ShopDetailsActivity.class).putExtra("id", "1").putExtra("title", "康复推拿馆");
        // Built through a controller so that onNewIntent can be delivered to this same instance.
        ActivityController<ShopDetailsActivity> controller = Robolectric.buildActivity(ShopDetailsActivity.class, i).setup();
        TextView phone = controller.get().findViewById(R.id.tv_shop_info_phone);
        assertTrue(until(() -> "010-85001001".equals(phone.getText().toString())));
        controller.newIntent(new Intent(app, ShopDetailsActivity.class).putExtra("id", "4").putExtra("title", "足道足疗"));
        // The same activity reloads for shop 4, and its phone, title and hidden booking button all
        // follow the new id.
        assertTrue(until(() -> "010-85001004".equals(phone.getText().toString())));
        assertEquals("足道足疗", text(controller.get(), R.id.tv_base_top_title));
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_shop_info_appointment).getVisibility());
    }

    // ---------------------------------------------------------------- book in a shop

    private static String tomorrow() {
        // LocalDate prints yyyy-MM-dd, the form that the booking time strings here start with.
        return LocalDate.now().plusDays(1).toString();
    }

    /** Logged in as 13800000001: the first shop, its second service, then the time screen. */
    private TimeListActivity timeList() {
        login("13800000001");
        ShopDetailsActivity details = firstShop();
        ListView services = details.findViewById(R.id.listview);
        // Ticking the second service unticks the first, so one service is booked at a time.
        click(checkBox(services, 1));
        assertTrue(checkBox(services, 1).isChecked());
        assertFalse(checkBox(services, 0).isChecked());
        click(details.findViewById(R.id.tv_shop_info_appointment));
        TimeListActivity times = (TimeListActivity) follow(details);
        GridView grid = times.findViewById(R.id.gv_time);
        // Waits for either slots or the end of the loading view, so callers can also cover empty
        // or failed days.
        assertTrue(until(() -> grid.getAdapter() != null || !times.findViewById(R.id.ll_loadding).isShown()));
        return times;
    }

    private static void pickDate(TimeListActivity times, int i) {
        AdapterView<?> dates = times.findViewById(R.id.lv_date);
        // Date rows are read as attached children, so row i must be laid out.
        dates.performItemClick(dates.getChildAt(i), i, i);
        idle();
    }

    private static void waitSlots(TimeListActivity times) {
        GridView grid = times.findViewById(R.id.gv_time);
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
    }

    private static void tapSlot(TimeListActivity times, int i) {
        GridView grid = times.findViewById(R.id.gv_time);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    @Test
    public void bookingAShopServiceCreatesTheOrderAndShowsItForPaying() {
        TimeListActivity times = timeList();
        pickDate(times, 1);
        waitSlots(times);
        // Slots run hourly from 09:00 in the order of these tests, so index 1 is 10:00.
        tapSlot(times, 1); // 10:00
        ShopOrderFillActivity fill = (ShopOrderFillActivity) follow(times);
        assertEquals(tomorrow() + " 10:00", fill.getIntent().getStringExtra("time"));
        assertEquals("肩颈调理", ((TextView) fill.findViewById(R.id.tv_shop_order_service)).getText().toString());
        assertEquals("13800000001", ((EditText) fill.findViewById(R.id.et_shop_order_phone)).getText().toString());
        // Raises the count from 1 to 2.
        click(fill.findViewById(R.id.iv_shop_order_add));
        ((EditText) fill.findViewById(R.id.et_shop_order_contact)).setText("小明");
        click(fill.findViewById(R.id.tv_order_next_step));
        OrderPayActivity pay = (OrderPayActivity) follow(fill);
        TextView name = pay.findViewById(R.id.tv_order_name);
        assertTrue(until(() -> name.length() > 0));
        String shown = texts((View) name.getParent());
        assertTrue(shown, shown.contains("康复推拿馆") && shown.contains("肩颈调理") && shown.contains(tomorrow() + " 10:00")
                && shown.contains("小明") && shown.contains("13800000001"));
        // 2 × 98.00, the service's price, gives 196.00.
        assertTrue(((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString().contains("196.00"));

        click(pay.findViewById(R.id.ll_pay_wechat));
        click(pay.findViewById(R.id.tv_pay));
        // Paying with WeChat chosen opens the payment check dialog, and by then Backend holds the
        // order.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(str(R.string.pay_check))));
        // last gives the newest appoint_orders row: type 2 as in the shop bookings seeded here,
        // user 1, shop 1 and the second service, with the count of 2 and the total of 196.00.
        JSONObject order = last("appoint_orders");
        assertEquals("2", order.optString("type"));
        assertEquals("1", order.optString("user_id"));
        assertEquals("1", order.optString("key_id"));
        assertEquals("2", order.optString("item_id"));
        assertEquals("2", order.optString("buy_num"));
        assertEquals(tomorrow() + " 10:00", order.optString("time"));
        assertEquals("小明", order.optString("consignee"));
        assertEquals("196.00", order.optString("total_fees"));
        assertEquals("1", order.optString("state"));
    }

    @Test
    public void onlyFreeSlotsLeadOnAndEmptyOrFailedDaysSaySo() throws Exception {
        // An order by another user at 09:00 tomorrow in shop 1 takes that slot, even though it is
        // for another service.
        Backend.state().getJSONArray("appoint_orders").put(new JSONObject().put("order_id", "90").put("order_sn", "s90")
                .put("type", "2").put("user_id", "2").put("key_id", "1").put("item_id", "1").put("time", tomorrow() + " 09:00")
                .put("state", "2"));
        TimeListActivity times = timeList();
        pickDate(times, 1);
        waitSlots(times);
        tapSlot(times, 0); // 09:00 is taken
        // A taken slot starts nothing.
        assertEquals(null, started(times));
        tapSlot(times, 2);
        // Slot 2 is free and passes tomorrow's date with 11:00 to the form.
        assertEquals(tomorrow() + " 11:00", started(times).getStringExtra("time"));

        // An empty slots table makes the next day report that it has no appointment times.
        Backend.state().put("slots", new JSONArray());
        pickDate(times, 2);
        assertTrue(until(() -> str(R.string.no_appointment_time).equals(toast())));
        Backend.stop();
        pickDate(times, 3);
        assertTrue(until(() -> str(R.string.net_error).equals(toast())));
        Backend.start();
    }

    @Test
    public void theArrowsStepTheDateRowByWholeDays() {
        TimeListActivity times = timeList();
        AdapterView<?> dates = times.findViewById(R.id.lv_date);
        click(times.findViewById(R.id.tv_right));
        frames(times);
        // Each arrow press scrolls the date row so that the next or previous row's left edge sits
        // at scrollX, one whole day per press.
        assertEquals(dates.getChildAt(1).getLeft(), dates.getScrollX());
        click(times.findViewById(R.id.tv_right));
        frames(times);
        assertEquals(dates.getChildAt(2).getLeft(), dates.getScrollX());
        click(times.findViewById(R.id.tv_left));
        frames(times);
        assertEquals(dates.getChildAt(1).getLeft(), dates.getScrollX());
    }

    /** Lets a second of frames pass, drawing the window each time as the display would. */
    private static void frames(Activity a) {
        // The bitmap exists only as a target for draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms, 960 ms in all, give a scroll animation time to finish.
        for (int i = 0; i < 60; i++) {
            pass(16);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void theFormNeedsACountAndAPhone() {
        login("13800000001");
        Intent i = new Intent();
        i.putExtra("id", "1");
        i.putExtra("shop_name", "康复推拿馆");
        i.putExtra("model", serviceOf("2"));
        i.putExtra("time", tomorrow() + " 10:00");
        ShopOrderFillActivity fill = open(ShopOrderFillActivity.class, i);
        EditText num = fill.findViewById(R.id.et_shop_order_num);
        // Cut at a count of 1 leaves 1, so the button never goes below one.
        click(fill.findViewById(R.id.iv_shop_order_cut));
        assertEquals("1", num.getText().toString());
        // Typing 0 gets past that floor and is rejected on submit with hint_order_num, starting
        // nothing.
        num.setText("0");
        click(fill.findViewById(R.id.tv_order_next_step));
        assertEquals(str(R.string.hint_order_num), toast());
        assertEquals(null, started(fill));
        num.setText("1");
        ((EditText) fill.findViewById(R.id.et_shop_order_phone)).setText(" ");
        click(fill.findViewById(R.id.tv_order_next_step));
        assertEquals(str(R.string.input_order_phone), toast());
        assertEquals(null, started(fill));
    }

    private static ServiceListModel serviceOf(String id) {
        ServiceListModel m = new ServiceListModel();
        m.setItem_id(id);
        m.setItem_name("肩颈调理");
        m.setPresent_price("98.00");
        return m;
    }

    @Test
    public void aRefusedOrderSaysSo() throws Exception {
        login("13800000001");
        Intent i = new Intent();
        // These extras match those that the order form passes on, with a count of 1.
        i.putExtra("mark", 1);
        i.putExtra("id", "1");
        i.putExtra("shop_name", "康复推拿馆");
        i.putExtra("model", serviceOf("2"));
        i.putExtra("time", tomorrow() + " 10:00");
        i.putExtra("contact", "");
        i.putExtra("phone", "13800000001");
        i.putExtra("buy_num", "1");
        OrderPayActivity pay = open(OrderPayActivity.class, i);
        TextView name = pay.findViewById(R.id.tv_order_name);
        assertTrue(until(() -> name.length() > 0));
        int before = Backend.state().getJSONArray("appoint_orders").length();
        click(pay.findViewById(R.id.ll_pay_alipay));
        // An order at the same slot, added after the pay screen loaded, makes the server refuse
        // the new one.
        Backend.state().getJSONArray("appoint_orders").put(new JSONObject().put("order_id", "91").put("order_sn", "s91")
                .put("type", "2").put("user_id", "2").put("key_id", "1").put("item_id", "1").put("time", tomorrow() + " 10:00")
                .put("state", "1"));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> str(R.string.order_failed).equals(toast())));
        // The count grew only by the inserted row, so the refused order left no row behind.
        assertEquals(before + 1, Backend.state().getJSONArray("appoint_orders").length());
    }

    // ---------------------------------------------------------------- comments

    @Test
    public void theCommentCountOpensTheShopsComments() {
        ShopDetailsActivity details = firstShop();
        click(details.findViewById(R.id.tv_shop_info_comment_num));
        CommListActivity comments = (CommListActivity) follow(details);
        ListView list = comments.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null));
        String rows = rows(list);
        assertTrue(rows, rows.contains("手法专业，环境干净。") && rows.contains("服务不错，下次再来。") && rows.contains("小红"));
        // A comment for a master must not appear among a shop's comments.
        assertFalse(rows.contains("张医生很耐心"));
    }

    /**
     * mark 1 asks for a shop's comments and mark 2 for a master's, as the mark field of the
     * comment rows shows.
     */
    private CommListActivity comments(String id, int mark) {
        Intent i = new Intent();
        i.putExtra("id", id);
        i.putExtra("mark", mark);
        return open(CommListActivity.class, i);
    }

    @Test
    public void commentsComeByThirtyForShopsOrMastersAndNoneShowNoData() throws Exception {
        // 61 comments for shop 2 are more than two pages of 30, so the list starts with exactly 30
        // rows.
        for (int n = 0; n < 61; n++) {
            Backend.state().getJSONArray("comments").put(new JSONObject().put("comment_id", "" + (500 + n)).put("mark", "1")
                    .put("key_id", "2").put("user_id", "1").put("score", "4").put("comment", "评价" + n)
                    .put("add_time", String.format("2025-06-01 10:%02d", n)));
        }
        CommListActivity shop2 = comments("2", 1);
        ListView list = shop2.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null));
        assertEquals(30, dataRows(list));
        pagesOnce(shop2, list);
        assertTrue(rows(list).contains("评价0"));

        CommListActivity master = comments("1", 2);
        ListView masterList = master.findViewById(R.id.listview);
        assertTrue(until(() -> masterList.getAdapter() != null));
        assertTrue(rows(masterList).contains("张医生很耐心"));
        assertFalse(rows(masterList).contains("手法专业"));

        // Shop 3 has no comments, so the list shows the no-data view.
        CommListActivity none = comments("3", 1);
        View error = none.findViewById(R.id.ll_loadding_error);
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(str(R.string.no_data), texts(error).trim());
    }

    // ---------------------------------------------------------------- photos

    @Test
    public void aShopPhotoOpensFullScreenAndSavesIntoTheImageFolder() throws Exception {
        ShopDetailsActivity details = firstShop();
        ViewPager photos = details.findViewById(R.id.viewpager);
        // Tapping the second photo opens the browser at that photo, titled 2/2.
        click(photos.getChildAt(1)); // the second of green and orange
        ImageBrowerActivity browser = (ImageBrowerActivity) follow(details);
        TextView title = browser.findViewById(R.id.tv_base_top_title);
        assertEquals("2/2", title.getText().toString());
        ViewPager pager = browser.findViewById(R.id.viewpager);
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // Each page fills in later, holding a 16-pixel-wide bitmap once loaded.
            assertTrue(until(() -> page.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 16));
        }
        View save = browser.findViewById(R.id.tv_base_top_more);
        assertEquals(str(R.string.save), ((TextView) save).getText().toString());
        click(save);
        // save_tip filled with an empty argument gives its fixed prefix; the rest of the toast is
        // the path of the saved file.
        String tip = str(R.string.save_tip, "");
        assertTrue(toast(), toast().startsWith(tip));
        File saved = new File(toast().substring(tip.length()));
        assertEquals(new File(ConstantParam.IMAGE_SAVE_CACHE).getAbsolutePath(), saved.getParent());
        // Pixel (8, 8) sits mid-image; red and green must fall within 8 of 0xf0 and 0x96.
        int orange = BitmapFactory.decodeFile(saved.getPath()).getPixel(8, 8);
        assertTrue(Integer.toHexString(orange), Math.abs(Color.red(orange) - 0xf0) < 8 && Math.abs(Color.green(orange) - 0x96) < 8);
    }

    private static void remove(String table) {
        try {
            // Putting an empty array replaces the table's rows. JSONObject.put throws only for a
            // null name or a non-finite number, so the checked exception is rethrown unchecked.
            Backend.state().put(table, new JSONArray());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
