/*
 * Robolectric tests of visit ordering in the massage module: the visit tab's service and master
 * lists, service and master details, the order fill, time and master-choice screens, and order
 * creation on the pay screen. They run against a test backend whose JSON state they read and
 * change directly, adding items, masters and taken appointments before the screens load. Two paths
 * are covered: choosing a service first, then fill, time and a free master before pay; or choosing
 * a master first, then fill and time straight to pay. Location system properties are set before
 * each test and cleared after it, and every asynchronous load is awaited with until.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.frag.MasterHonorListFragment;
import com.albetia.microdoctor.frag.MasterListFragment;
import com.albetia.microdoctor.frag.MasterServiceListFragment;
import com.albetia.microdoctor.frag.ServiceListFragment;
import com.albetia.microdoctor.frag.VisitMainFragment;
import com.albetia.microdoctor.model.MasterDetailsModel;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.model.ServiceDetailsModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;

import backend.Backend;

/** Visit services, ordering service-first, masters, a master and ordering from him. */
public class VisitTest extends AppTestBase {

    @Before
    public void inBeijing() {
        // the device stands at the seeded user's home in 北京
        System.setProperty("location.city", "北京市");
        System.setProperty("location.district", "朝阳区");
        // visit() waits for this latitude to be stored as "39.91", and the 2.8km shown for a
        // master in the masters test is measured from this position.
        System.setProperty("location.la", "39.9100");
        System.setProperty("location.lo", "116.4700");
    }

    @After
    public void backToDefault() {
        // Clearing the properties restores the default location for tests that set none, such as
        // the located-city check that expects the default city.
        for (String k : new String[] {"city", "district", "la", "lo"}) {
            System.clearProperty("location." + k);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Home -> 推拿正骨 -> the visit tab; the visit fragment shown. */
    private VisitMainFragment visit() {
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        UserInfoUtils.saveUserInfo(app, "city_name", "北京");
        MainActivity home = open(MainActivity.class, null);
        // Waiting for the stored latitude makes sure the located position is in user info before
        // the lists that depend on it are opened.
        assertTrue(until(() -> "39.91".equals(UserInfoUtils.getUserInfo(app, "la"))));
        click(home.findViewById(R.id.tv_main_tnzg));
        ModulesMainActivity modules = (ModulesMainActivity) follow(home);
        click(modules.findViewById(R.id.rb_modules_main_visit));
        VisitMainFragment visit = fragment(modules.getSupportFragmentManager(), VisitMainFragment.class);
        assertTrue(visit.isVisible());
        return visit;
    }

    private ListView serviceList(VisitMainFragment visit) {
        // The service list belongs to the visit fragment's child fragment manager, not to the
        // activity's, so it is looked up there.
        ListView list = fragment(visit.getChildFragmentManager(), ServiceListFragment.class).getView().findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null));
        return list;
    }

    private ListView masterList(VisitMainFragment visit) {
        // Switching to the masters tab is what creates and shows MasterListFragment; the list is
        // returned only once its adapter is set.
        click(visit.getView().findViewById(R.id.rb_visit_main_visit));
        MasterListFragment masters = fragment(visit.getChildFragmentManager(), MasterListFragment.class);
        assertTrue(masters.isVisible());
        ListView list = masters.getView().findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null));
        return list;
    }
    /**
     * Scans only data rows, skipping headers and footers, and returns the match as a data-row
     * index for tapRow, or -1 if no row shows the text; callers that call getView must add the
     * header count back.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i - list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    /** ServiceDetailsActivity of the service named, from the visit tab. */
    private ServiceDetailsActivity service(String name) {
        // The details screen loads asynchronously, so it is returned only once the shown name
        // equals the one tapped.
        VisitMainFragment visit = visit();
        ListView list = serviceList(visit);
        tapRow(list, rowOf(list, name));
        ServiceDetailsActivity details = (ServiceDetailsActivity) follow(visit.getActivity());
        assertTrue(until(() -> name.equals(text(details, R.id.tv_service_info_name))));
        return details;
    }

    private MasterDetailsActivity master(String name) {
        VisitMainFragment visit = visit();
        ListView list = masterList(visit);
        tapRow(list, rowOf(list, name));
        MasterDetailsActivity details = (MasterDetailsActivity) follow(visit.getActivity());
        assertTrue(until(() -> name.equals(text(details, R.id.tv_master_info_name))));
        return details;
    }

    /** Tomorrow's first free slot on the time screen; returns the screen it opens. */
    private static Activity pickTomorrow(TimeListActivity times) {
        AdapterView<?> dates = times.findViewById(R.id.lv_date);
        AdapterView<?> grid = times.findViewById(R.id.gv_time);
        // The first day may have no slots at all, so either a grid or the no-appointment toast
        // ends the first wait.
        assertTrue(until(() -> grid.getAdapter() != null || str(R.string.no_appointment_time).equals(toast())));
        tapRow(dates, 1);
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        tapRow(grid, 0);
        // Returns whichever screen the slot opened: the master list on the service-first path, or
        // the pay screen when a master was already chosen.
        return follow(times);
    }

    private static String tomorrow(String hm) {
        // LocalDate prints as yyyy-MM-dd, so the result is in the same date-and-time form the
        // orders store, such as tomorrow's date followed by " 09:00".
        return java.time.LocalDate.now().plusDays(1) + " " + hm;
    }

    /** An appointment of someone else that holds the master at the time. */
    private static void taken(String master, String time) throws Exception {
        // The order belongs to user "2", not to the logged-in user "1", and has state "2", so it
        // only blocks the master's slot and is never the last order a test checks.
        Backend.state().optJSONArray("appoint_orders").put(new JSONObject().put("order_id", "900").put("order_sn", "S900")
                .put("type", "1").put("user_id", "2").put("key_id", master).put("item_id", "1").put("time", time).put("state", "2"));
    }

    private static <M> M model(Class<M> cls, String reply) {
        // Parses a raw reply from the data managers into a model with ModelUtils, using the keys
        // "code" and "result", so tests can put real backend data into intents.
        return ModelUtils.getModel("code", "result", cls, reply, true);
    }

    /** The pay screen as TimeListActivity opens it for 张明's first service, tomorrow at 09:00. */
    private static OrderPayActivity masterPay() {
        // Built the way TimeListActivity would build it on the master path (mark 2): the master's
        // first service, one unit, the user's default address, tomorrow at 09:00 and the master's
        // trip fee.
        MasterDetailsModel master = model(MasterDetailsModel.class, MainDataManager.getMasterInfo("1", "1", "", ""));
        Intent i = new Intent().putExtra("mark", 2).putExtra("model", master.getServiceitemlist().get(0)).putExtra("buy_num", "1")
                .putExtra("address_model", model(ReceiverAddressModel.class, UserDataManger.getDefaultAddress("1")))
                .putExtra("memo", "").putExtra("time", tomorrow("09:00")).putExtra("master_id", "1")
                .putExtra("master_name", "张明").putExtra("fees", master.getTraffic_fees());
        OrderPayActivity pay = open(OrderPayActivity.class, i);
        // ¥178.00 is one unit at 168 plus the 10.00 trip fee; the wait also shows that the pay
        // screen has finished loading.
        assertTrue(until(() -> text(pay, R.id.tv_pay_money).equals("¥178.00")));
        return pay;
    }

    // ---------------------------------------------------------------- visit services

    @Test
    public void theVisitTabListsTheModulesServicesAndOpensOne() throws Exception {
        // The added items use class_id "1" so they land in this module's list; with the seeded
        // ones there are 31, one more than a page.
        for (int i = 0; i < 28; i++) { // 31 services in all
            Backend.state().optJSONArray("items").put(new JSONObject().put("item_id", "" + (100 + i)).put("class_id", "1")
                    .put("item_name", "服务" + i).put("present_price", "10.00"));
        }
        VisitMainFragment visit = visit();
        ListView list = serviceList(visit);
        // The first load shows a single page of 30 data rows.
        assertEquals(30, dataRows(list));
        stopAtEnd(fragment(visit.getChildFragmentManager(), ServiceListFragment.class), list); // the next page at the end
        assertTrue(until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 31));
        String rows = rows(list);
        assertTrue(rows.contains("全身推拿"));
        assertTrue(rows.contains("肩颈调理"));
        // This seeded service is expected to be absent from this module's list.
        assertFalse(rows.contains("足底按摩"));
        tapRow(list, rowOf(list, "肩颈调理"));
        Intent next = started(visit.getActivity());
        assertEquals(ServiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen receives the tapped service's item id as the "id" extra.
        assertEquals("2", next.getStringExtra("id"));
        // The top back button closes the whole modules screen.
        click(visit.getView().findViewById(R.id.tv_base_top_back));
        assertTrue(visit.getActivity().isFinishing());
    }

    // ---------------------------------------------------------------- ordering service-first

    @Test
    public void orderingAServiceFirstCreatesTheVisitOrder() {
        // User 1 has a default address, so the fill screen can go on.
        login("13800000001");
        ServiceDetailsActivity details = service("全身推拿");
        ViewPager tabs = details.findViewById(R.id.id_stickynavlayout_viewpager);
        assertTrue(until(() -> texts(tabs).contains("全身经络推拿")));
        click(details.findViewById(R.id.iv_service_info_add));
        // The add button raises the count from 1 to 2: 2 × 168 = ¥336.00, the unit price being 168
        // as the ¥504.00 for 3 in a later test shows.
        assertEquals("¥336.00", text(details, R.id.tv_service_info_price));
        click(details.findViewById(R.id.tv_service_info_order));

        ServiceOrderFillActivity fill = (ServiceOrderFillActivity) follow(details);
        // The fill screen fills in the default address asynchronously; its contact name shows that
        // it has loaded.
        assertTrue(until(() -> text(fill, R.id.tv_order_address_contact).equals("小明")));
        ((EditText) fill.findViewById(R.id.et_order_memo)).setText("请带按摩油");
        click(fill.findViewById(R.id.tv_order_next_step));

        Activity mastersScreen = pickTomorrow((TimeListActivity) follow(fill));
        ListView masters = mastersScreen.findViewById(R.id.listview);
        assertTrue(until(() -> masters.getAdapter() != null));
        // Only masters free at the chosen time are offered on this screen, so one of the seeded
        // masters is missing.
        assertTrue(rows(masters).contains("李芳"));
        assertFalse(rows(masters).contains("王强"));
        tapRow(masters, rowOf(masters, "张明"));
        // A master with a trip fee asks for confirmation first, and the dialog names the fee of
        // 10.00.
        assertTrue(dialogText().contains("10.00"));
        answer(true);

        OrderPayActivity pay = (OrderPayActivity) follow(mastersScreen);
        // The pay total adds the trip fee: 336 + 10 = ¥346.00.
        assertTrue(until(() -> text(pay, R.id.tv_pay_money).equals("¥346.00")));
        assertTrue(text(pay, R.id.tv_order_name).contains("张明"));
        assertTrue(text(pay, R.id.tv_order_traffic_fees).contains("10.00"));
        click(pay.findViewById(R.id.ll_pay_wechat));
        click(pay.findViewById(R.id.tv_pay));
        // The order is created when pay is pressed; the pay-check dialog appearing shows that the
        // request has come back.
        assertTrue(until(() -> dialog() != null && dialogText().equals(str(R.string.pay_check))));
        // The newest appointment order must carry the count of 2, the memo typed on the fill
        // screen, tomorrow 09:00, the total of 346.00 and state "1".
        JSONObject o = last("appoint_orders");
        assertEquals("1", o.optString("user_id"));
        assertEquals("1", o.optString("key_id"));
        assertEquals("1", o.optString("item_id"));
        assertEquals("2", o.optString("buy_num"));
        assertEquals(tomorrow("09:00"), o.optString("time"));
        assertEquals("请带按摩油", o.optString("memo"));
        assertEquals("346.00", o.optString("total_fees"));
        assertEquals("1", o.optString("state"));
    }

    // ---------------------------------------------------------------- masters

    @Test
    public void theMastersTabListsTheModulesMastersWithDistanceAndOpensOne() {
        VisitMainFragment visit = visit();
        ListView list = masterList(visit);
        int row = rowOf(list, "张明");
        // rowOf returns a data-row index, so the header count is added back before calling
        // getView; the row shows the master's distance from the set location.
        assertTrue(texts(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list)).contains("2.8km"));
        // This seeded master is expected not to be listed in this module.
        assertEquals(-1, rowOf(list, "王强"));
        tapRow(list, row);
        Intent next = started(visit.getActivity());
        assertEquals(MasterDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen gets the master's id as the "id" extra.
        assertEquals("1", next.getStringExtra("id"));
    }

    // ---------------------------------------------------------------- a master and ordering from him

    @Test
    public void orderingFromAMasterCreatesTheVisitOrder() {
        login("13800000001");
        MasterDetailsActivity details = master("张明");
        ViewPager tabs = details.findViewById(R.id.id_stickynavlayout_viewpager);
        assertTrue(until(() -> texts(tabs).contains("肩颈调理")));
        // pick the second service
        ListView services = fragment(details.getSupportFragmentManager(), MasterServiceListFragment.class).getView()
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The checkbox sits inside the row view, so the click goes to it and not through the
        // list's item click.
        click(services.getAdapter().getView(1, null, services).findViewById(R.id.cb_master_service));
        click(details.findViewById(R.id.tv_master_info_order));
        // This master charges a trip fee, so the order popup only opens after the fee dialog is
        // accepted.
        assertTrue(dialogText().contains("10.00"));
        answer(true);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View order = popup.getContentView();
        click(order.findViewById(R.id.iv_master_info_add));
        // Raising the count to 2 makes 2 × 98 = ¥196.00 for the chosen second service.
        assertEquals("¥196.00", ((TextView) order.findViewById(R.id.tv_master_order_price_total)).getText().toString());
        click(order.findViewById(R.id.tv_master_order));

        ServiceOrderFillActivity fill = (ServiceOrderFillActivity) follow(details);
        assertTrue(until(() -> text(fill, R.id.tv_order_address_contact).equals("小明")));
        click(fill.findViewById(R.id.ll_order_address));
        MyAddressActivity addresses = (MyAddressActivity) follow(fill);
        ListView addressList = addresses.findViewById(R.id.srl_address);
        assertTrue(until(() -> addressList.getAdapter() != null));
        tapRow(addressList, rowOf(addressList, "小明妈妈"));
        // Returning the chosen address to the fill screen replaces its contact with the new one.
        returnResult(fill, addresses);
        assertEquals("小明妈妈", text(fill, R.id.tv_order_address_contact));
        click(fill.findViewById(R.id.tv_order_next_step));

        // The master was chosen first, so the time screen leads straight to pay without a master
        // list.
        OrderPayActivity pay = (OrderPayActivity) pickTomorrow((TimeListActivity) follow(fill));
        // 196 + 10 trip fee = ¥206.00.
        assertTrue(until(() -> text(pay, R.id.tv_pay_money).equals("¥206.00")));
        assertTrue(text(pay, R.id.tv_order_service).contains("肩颈调理"));
        assertTrue(text(pay, R.id.tv_order_address).contains("中关村大街1号"));
        click(pay.findViewById(R.id.ll_pay_alipay));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> dialog() != null && dialogText().equals(str(R.string.pay_check))));
        JSONObject o = last("appoint_orders");
        assertEquals("1", o.optString("key_id"));
        // The order records the second service chosen in the master's tab and the address picked
        // on the way, not the default one.
        assertEquals("2", o.optString("item_id"));
        assertEquals("2", o.optString("buy_num"));
        assertEquals("小明妈妈", o.optString("consignee"));
        assertEquals("206.00", o.optString("total_fees"));
    }

    // ---------------------------------------------------------------- service details

    @Test
    public void theServiceTabsShowDetailWarningAndOrderInfo() {
        ServiceDetailsActivity details = service("正骨复位");
        ViewPager pager = details.findViewById(R.id.id_stickynavlayout_viewpager);
        // The tab strip is the indicator's first child, and its children are the three tab titles
        // in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(0);
        String[] titles = details.getResources().getStringArray(R.array.service_info_titles);
        String[] contents = {"传统正骨手法。", "骨折未愈者禁用。", "请携带相关检查资料。"};
        assertEquals(3, strip.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
            click(strip.getChildAt(i));
            // A final copy of i is needed for the lambda; the loop waits until the pager has moved
            // to that page and the page shows its text.
            final int tab = i;
            assertTrue(until(() -> pager.getCurrentItem() == tab && texts(pageOf(pager)).contains(contents[tab])));
        }
    }

    /**
     * Asks the pager's adapter for the item at the current position and returns that fragment's
     * view, so its texts can be searched.
     */
    private static View pageOf(ViewPager pager) {
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return f.getView();
    }

    @Test
    public void orderingAServiceNeedsLoginAndACount() {
        ServiceDetailsActivity details = service("全身推拿");
        // A guest pressing order is sent to the login screen instead of the fill screen.
        click(details.findViewById(R.id.tv_service_info_order));
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());

        login("13800000001");
        EditText num = details.findViewById(R.id.et_service_info_num);
        click(details.findViewById(R.id.iv_service_info_cut));
        // Reducing the count below 1 leaves it at 1.
        assertEquals("1", num.getText().toString());
        num.setText("3");
        // Typing a count updates the price directly: 3 × 168 = ¥504.00.
        assertEquals("¥504.00", text(details, R.id.tv_service_info_price));
        // A count of 0 is refused with a hint toast, and no screen is started.
        num.setText("0");
        click(details.findViewById(R.id.tv_service_info_order));
        assertEquals(str(R.string.hint_order_num), toast());
        assertNull(started(details));
    }

    // ---------------------------------------------------------------- fill, time, master choice

    @Test
    public void withoutAnAddressTheOrderCannotGoOn() {
        // User 2 has no saved address.
        login("13800000002");
        ServiceDetailsActivity details = service("全身推拿");
        click(details.findViewById(R.id.tv_service_info_order));
        ServiceOrderFillActivity fill = (ServiceOrderFillActivity) follow(details);
        // Waiting for the loading view to hide makes the empty contact a loaded result rather than
        // a screen still loading.
        assertTrue(until(() -> fill.findViewById(R.id.ll_loadding).getVisibility() == View.GONE));
        assertEquals("", text(fill, R.id.tv_order_address_contact));
        click(fill.findViewById(R.id.tv_order_next_step));
        assertEquals(str(R.string.hint_select_address), toast());
        assertNull(started(fill));
    }

    @Test
    public void aMastersTakenTimeCannotBePicked() throws Exception {
        // Holding tomorrow 09:00 means the first grid cell cannot be picked, while the 10:00 cell
        // can.
        taken("1", tomorrow("09:00"));
        MasterDetailsModel master = model(MasterDetailsModel.class, MainDataManager.getMasterInfo("1", "1", "", ""));
        TimeListActivity times = open(TimeListActivity.class, new Intent().putExtra("mark", 2).putExtra("master_id", "1")
                .putExtra("model", master.getServiceitemlist().get(0)).putExtra("fees", "10.00"));
        AdapterView<?> dates = times.findViewById(R.id.lv_date);
        AdapterView<?> grid = times.findViewById(R.id.gv_time);
        assertTrue(until(() -> grid.getAdapter() != null || str(R.string.no_appointment_time).equals(toast())));
        tapRow(dates, 1);
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        tapRow(grid, 0);
        // Tapping the taken slot starts nothing.
        assertNull(started(times));
        tapRow(grid, 1);
        Intent next = started(times);
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        // The free slot goes straight to pay, carrying its time and the master id.
        assertEquals(tomorrow("10:00"), next.getStringExtra("time"));
        assertEquals("1", next.getStringExtra("master_id"));
        Backend.stop(); // a day that fails to load, then another day
        tapRow(dates, 2);
        // While the backend is stopped, loading a day ends in the network error toast.
        assertTrue(until(() -> str(R.string.net_error).equals(toast())));
        Backend.start();
        tapRow(dates, 3);
        // After the backend restarts, another day loads slots again, so one failed load does not
        // stop later ones.
        assertTrue(until(() -> grid.getAdapter().getCount() > 0));
    }

    @Test
    public void onlyMastersFreeAtTheTimeAreOfferedAndAFreeTripStillAsks() throws Exception {
        taken("1", tomorrow("09:00"));
        ServiceDetailsModel item = model(ServiceDetailsModel.class, MainDataManager.getServiceInfo("1"));
        JSONArray all = Backend.state().optJSONArray("masters");
        // Copies the second seeded master with a new id "8" and a trip fee of exactly "0".
        all.put(new JSONObject(all.optJSONObject(1).toString()).put("master_id", "8").put("real_name", "免费师傅").put("traffic_fees", "0"));
        UserInfoUtils.saveUserInfo(app, "class_id", "1");
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        ServiceMasterListActivity masters = open(ServiceMasterListActivity.class, new Intent().putExtra("model", item)
                .putExtra("buy_num", "1").putExtra("date", "明天").putExtra("time", tomorrow("09:00")));
        ListView list = masters.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null));
        // The master taken at 09:00 is left out of the list.
        assertEquals(-1, rowOf(list, "张明"));
        tapRow(list, rowOf(list, "李芳"));
        // This master's fee is "0.00", yet the confirmation dialog still shows; the test expects
        // only the exact string "0" to skip it.
        assertTrue(dialogText().contains("0.00"));
        answer(true);
        Intent next = started(masters);
        assertEquals("2", next.getStringExtra("master_id"));
        // The chosen master id and fee are passed on to the next screen as extras.
        assertEquals("0.00", next.getStringExtra("fees"));
        tapRow(list, rowOf(list, "免费师傅")); // a fee of "0" opens the order at once
        assertNull(dialog());
        assertEquals("8", started(masters).getStringExtra("master_id"));
    }

    // ---------------------------------------------------------------- masters

    @Test
    public void theMastersListLoadsTheNextThirtyAtItsEndOnceAndARefreshDropsAPageStillLoading() throws Exception {
        JSONArray all = Backend.state().optJSONArray("masters");
        // 59 copies of the second master make the module's list longer than one page of 30.
        for (int i = 0; i < 59; i++) {
            all.put(new JSONObject(all.optJSONObject(1).toString()).put("master_id", "" + (100 + i)).put("real_name", "师傅" + i));
        }
        VisitMainFragment visit = visit();
        ListView list = masterList(visit);
        MasterListFragment masters = fragment(visit.getChildFragmentManager(), MasterListFragment.class);
        assertEquals(30, dataRows(list));
        // One footer view shows that more pages remain; once the last page is in, it is removed.
        assertEquals(1, list.getFooterViewsCount());
        pagesOnce(masters, list);
        assertEquals(0, list.getFooterViewsCount());
        // The last copy added is listed after paging.
        assertTrue(rows(list).contains("师傅58"));
    }

    @Test
    public void aMasterWithoutTripFeeOpensThePopupDirectlyAndItNeedsACount() {
        login("13800000001");
        // This master has no trip fee, so ordering opens the popup directly without a dialog.
        MasterDetailsActivity details = master("李芳");
        click(details.findViewById(R.id.tv_master_info_order));
        assertNull(dialog());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View order = popup.getContentView();
        click(order.findViewById(R.id.iv_master_info_cut));
        // The count stays at its minimum of 1, so the total is one unit: ¥168.00.
        assertEquals("¥168.00", ((TextView) order.findViewById(R.id.tv_master_order_price_total)).getText().toString());
        ((EditText) order.findViewById(R.id.et_master_info_num)).setText("0");
        click(order.findViewById(R.id.tv_master_order));
        assertEquals(str(R.string.hint_order_num), toast());
        // A count of 0 shows the hint and keeps the popup open without starting a screen.
        assertTrue(popup.isShowing());
        assertNull(started(details));
        click(order.findViewById(R.id.tv_master_order_cancel));
        assertFalse(popup.isShowing());
    }

    @Test
    public void collectingAndOrderingAMasterNeedLogin() {
        MasterDetailsActivity details = master("张明");
        // The collect button is found by its "collect" tag inside the top bar's more area.
        View collect = ((ViewGroup) details.findViewById(R.id.ll_base_top_more)).findViewWithTag("collect");
        click(collect);
        // As a guest, both collecting and ordering open the login screen.
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
        click(details.findViewById(R.id.tv_master_info_order));
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());

        login("13800000001"); // who has collected him already, though the screen was loaded as a guest
        click(collect);
        // Waits until the login success toast has been replaced by the collect reply.
        until(() -> !str(R.string.login_su).equals(toast()));
        // The screen still shows the guest state, but the backend already holds this collection,
        // so the first tap answers that it is already collected.
        assertEquals(str(R.string.collect_re), toast());
        click(collect);
        assertTrue(until(() -> str(R.string.collect_delete_su).equals(toast())));
        // A second tap removes the collection and a third adds it back; collected reads the
        // backend state each time.
        assertFalse(collected("1", "0", "1"));
        click(collect);
        assertTrue(until(() -> str(R.string.collect_su).equals(toast())));
        assertTrue(collected("1", "0", "1"));
    }

    @Test
    public void theMastersDescriptionExpandsAndCommentsAndHonorsOpen() {
        MasterDetailsActivity details = master("张明");
        TextView desc = details.findViewById(R.id.tv_master_info_desc);
        click(details.findViewById(R.id.iv_master_info_desc_more));
        // The more button toggles the description between unlimited lines and 3 lines.
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        click(details.findViewById(R.id.iv_master_info_desc_more));
        assertEquals(3, desc.getMaxLines());

        click(details.findViewById(R.id.tv_master_info_comment_num));
        Intent comments = started(details);
        assertEquals(CommListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("id"));
        // Comments open for this master's id with mark 2.
        assertEquals(2, comments.getIntExtra("mark", 0));

        MasterHonorListFragment honors = fragment(details.getSupportFragmentManager(), MasterHonorListFragment.class);
        assertTrue(until(() -> honors.getView() != null));
        ListView photos = honors.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // This master has 2 honor photos; tapping the second opens the browser on page index 1,
        // titled 2 of 2.
        assertEquals(2, photos.getAdapter().getCount());
        tapRow(photos, 1);
        ImageBrowerActivity browser = (ImageBrowerActivity) follow(details);
        assertEquals(str(R.string.image_brower, 2, 2), text(browser, R.id.tv_base_top_title));
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.viewpager)).getCurrentItem());
    }

    // ---------------------------------------------------------------- order creation on the pay screen

    @Test
    public void theOrderIsMadeOnce() {
        login("13800000001");
        OrderPayActivity pay = masterPay();
        int before = Backend.state().optJSONArray("appoint_orders").length();
        click(pay.findViewById(R.id.ll_pay_wechat));
        click(pay.findViewById(R.id.tv_pay));
        // Declining the pay-check dialog and pressing pay again must not create a second order.
        answer(false);
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> dialog() != null && dialog().findViewById(R.id.tv_dialog_cancel) != null));
        // Exactly one appointment order is added across both presses.
        assertEquals(before + 1, Backend.state().optJSONArray("appoint_orders").length());
    }

    @Test
    public void anOrderForATimeTakenMeanwhileIsRefused() throws Exception {
        login("13800000001");
        OrderPayActivity pay = masterPay();
        // The slot is taken after the pay screen has loaded, so only the order request itself can
        // notice it.
        taken("1", tomorrow("09:00"));
        // The taken order is already counted, so any new order would raise the count.
        int before = Backend.state().optJSONArray("appoint_orders").length();
        click(pay.findViewById(R.id.ll_pay_wechat));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> str(R.string.order_failed).equals(toast())));
        // The refused order adds nothing to the backend's appointment orders.
        assertEquals(before, Backend.state().optJSONArray("appoint_orders").length());
    }
}
