/*
 * Tests drive the "mine" tab of MainActivity and the screens its rows start (coupons, collections,
 * balance and recharge, points, messages) against Backend.state(), a JSON store that each test
 * seeds or edits before opening a screen and reads again afterwards. The private helpers share the
 * home field: mine sets it, and row and the tests pass it to follow and started to find the
 * activity a tap started, so mine must run before any of those calls. The payment tests watch the
 * static WXAPIFactory.lastRequest and PayTask.lastOrderInfo, clearing each to null before the tap
 * so that a later non-null value can only come from that tap.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.microdoctor.frag.CollectMasterFragment;
import com.albetia.microdoctor.frag.CollectShopFragment;
import com.albetia.microdoctor.frag.MyCouponListFragment;
import com.albetia.microdoctor.frag.UserFragment;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

/** My coupons, my collections, balance and recharge, points, system messages. */
public class MyListsTest extends AppTestBase {

    /**
     * Replaced on every call of mine, including the one inside row, so follow(home) and
     * started(home) always refer to the most recently opened MainActivity.
     */
    private MainActivity home;

    /** Home on the "mine" tab; with login, user 13800000001 logs in through the login gate first. */
    private View mine(boolean login) {
        // The city id and name are saved before MainActivity opens, so every test starts from the
        // same stored city.
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        UserInfoUtils.saveUserInfo(app, "city_name", "北京");
        home = open(MainActivity.class, null);
        click(home.findViewById(R.id.rb_main_user));
        View mine = null;
        // The loop keeps the last UserFragment it finds; if there is none, mine stays null and the
        // findViewById calls below throw NullPointerException.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                mine = f.getView();
            }
        }
        if (login) {
            // The coupon row is used only to reach the login gate: while logged out it starts
            // LoginActivity, as everyListRowAsksForLoginFirst asserts, and follow picks that
            // screen up.
            click(mine.findViewById(R.id.tv_my_coupon));
            LoginActivity gate = (LoginActivity) follow(home);
            login(gate, "13800000001");
        }
        return mine;
    }

    /** Taps a row of the logged-in user's "mine" tab and opens the screen it starts. */
    private Activity row(int id) {
        // Always logs in, so each call opens a fresh MainActivity, replaces home and signs in as
        // 13800000001 before tapping the requested row.
        View mine = mine(true);
        click(mine.findViewById(id));
        return follow(home);
    }

    private static boolean shown(Activity a, int id) {
        // Throws NullPointerException if the id is not in the activity's layout; INVISIBLE and
        // GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Fragment page(android.support.v4.app.FragmentActivity a, Class<? extends Fragment> cls, int n) {
        int i = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Because && short-circuits, i only counts fragments of the requested class, so n = 1
            // means the second matching fragment in manager order. If there are fewer matches the
            // result is null, and callers that chain getView() then throw.
            if (cls.isInstance(f) && i++ == n) {
                return f;
            }
        }
        return null;
    }

    /** Drags the pager most of a page's width to the right as a finger does, back to the page on the left. */
    private static void swipeRight(View pager) {
        // Settling first lets any scroll already in progress finish, so the drag starts from a
        // page at rest.
        settle(pager);
        // Example for a 1000 px wide pager: ten moves at x = 90, 170, … 810, 30 ms apart, then the
        // finger lifts at x = 810 at t + 330. That is 80% of the width, more than half a page, and
        // every event shares the down time t.
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 10 + i * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 10 + pager.getWidth() * 0.8f, y, 0));
        settle(pager);
    }

    /** Runs the frames of the pager's scroll, as drawing does on a device. */
    private static void settle(View pager) {
        // Sixty 16 ms frames give the scroller about 960 ms of clock time. computeScroll advances
        // it one step per frame, and the final pass lets the last frame's work run.
        for (int i = 0; i < 60; i++) {
            pass(16);
            pager.computeScroll();
        }
        pass(16);
    }

    /** Scrolls the list as a finger does, so that rows leaving the screen are reused for the data row, and gives its view. */
    private static View scrolledTo(ListView list, int dataRow) {
        // At least two rows must be laid out before scrolling, otherwise the positions compared
        // below would be meaningless.
        assertTrue(until(() -> list.getChildCount() > 1));
        // Scrolls 40 px at a time until the last visible position reaches the data row, counting
        // the header rows. The bound of 100 steps (4000 px) ends the loop even if the list is too
        // short to get there.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getHeaderViewsCount() + dataRow; i++) {
            list.scrollListBy(40);
        }
        return child(list, dataRow);
    }
    // ---------------------------------------------------------------- gate

    @Test
    public void everyListRowAsksForLoginFirst() {
        View mine = mine(false);
        // mine(false) never logs in, so every one of these rows must start LoginActivity rather
        // than its own screen.
        for (int id : new int[] { R.id.tv_my_coupon, R.id.tv_my_collect, R.id.tv_my_account, R.id.tv_my_integral,
                R.id.tv_my_msg }) {
            click(mine.findViewById(id));
            assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
        }
    }

    // ---------------------------------------------------------------- coupons

    @Test
    public void myCouponsShowUsableUsedAndExpiredWithTheirCounts() {
        MyCouponListActivity coupons = (MyCouponListActivity) row(R.id.tv_my_coupon);
        // The coupon row passes type "2" to the list screen.
        assertEquals("2", coupons.getIntent().getStringExtra("type"));
        TextView usable = coupons.findViewById(R.id.rb_can_use), used = coupons.findViewById(R.id.rb_used),
                expired = coupons.findViewById(R.id.rb_pass_use);
        ListView list0 = page(coupons, MyCouponListFragment.class, 0).getView().findViewById(R.id.rlv_common);
        // The label gains its count only once the first page has loaded; the seeded data gives
        // user 1 three usable coupons.
        assertTrue(until(() -> usable.getText().toString().equals("可使用(3)")));
        String rows = rows(list0);
        assertTrue(rows, rows.contains("推拿到店券") && rows.contains("上门服务券") && rows.contains("剩余7天"));
        assertFalse(rows.contains("到店体验券"));

        click(used);
        ListView list1 = page(coupons, MyCouponListFragment.class, 1).getView().findViewById(R.id.rlv_common);
        assertTrue(until(() -> used.getText().toString().equals("已使用(1)")));
        // After switching to the used tab, the usable label loses its count, so the count appears
        // only on the selected tab.
        assertEquals("可使用", usable.getText().toString());
        assertTrue(rows(list1).contains("到店体验券"));

        click(expired);
        ListView list2 = page(coupons, MyCouponListFragment.class, 2).getView().findViewById(R.id.rlv_common);
        assertTrue(until(() -> expired.getText().toString().equals("已过期(1)")));
        assertTrue(rows(list2).contains("上门体验券"));
    }

    @Test
    public void aTabWithoutCouponsShowsNoData() throws Exception {
        // Coupon 4 is moved to user 2 before login, so user 1's used tab is expected to load with
        // a count of 0 and show the no_data text.
        server("coupons", "coupon_id", "4").put("user_id", "2");
        MyCouponListActivity coupons = (MyCouponListActivity) row(R.id.tv_my_coupon);
        TextView used = coupons.findViewById(R.id.rb_used);
        click(used);
        View usedPage = page(coupons, MyCouponListFragment.class, 1).getView();
        assertTrue(until(() -> used.getText().toString().equals("已使用(0)")));
        assertTrue(until(() -> texts(usedPage).contains(str(R.string.no_data))));
    }

    // ---------------------------------------------------------------- collections

    @Test
    public void myCollectionsOpenTheShopOrMasterAndSwipeDeletesAfterConfirming() {
        MyCollectActivity collect = (MyCollectActivity) row(R.id.tv_my_collect);
        TextView shopTab = collect.findViewById(R.id.rb_collect_shop), masterTab = collect.findViewById(R.id.rb_collect_master);
        // The collection pages keep their list under the id srl_common, not rlv_common as on the
        // coupon pages.
        ListView shops = page(collect, CollectShopFragment.class, 0).getView().findViewById(R.id.srl_common);
        assertTrue(until(() -> shopTab.getText().toString().equals("商家(1)")));
        tapRow(shops, 0);
        Intent shop = started(collect);
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));

        click(masterTab);
        ListView masters = page(collect, CollectMasterFragment.class, 0).getView().findViewById(R.id.srl_common);
        assertTrue(until(() -> masterTab.getText().toString().equals("推拿师(1)")));
        tapRow(masters, 0);
        Intent master = started(collect);
        assertEquals(MasterDetailsActivity.class.getName(), master.getComponent().getClassName());
        assertEquals("1", master.getStringExtra("id"));
        tapRow(masters, -1); // the pull-to-refresh header row
        assertNull(started(collect));

        // Deleting asks for confirmation first; the dialog's message must be sure_del_collect
        // before answer(true) confirms it.
        swipeDelete(masters, 0);
        assertEquals(str(R.string.sure_del_collect), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        answer(true);
        assertTrue(until(() -> str(R.string.common_delete_success).equals(toast())));
        // With no masters left, the label drops its count, and the backend keeps only the shop
        // collect.
        assertEquals("推拿师", masterTab.getText().toString());
        assertEquals(1, Backend.state().optJSONArray("collects").length());

        // Swiping the pager right must return to the shop page, check its radio button and keep
        // its count of 1.
        swipeRight(collect.findViewById(R.id.vp_collect));
        assertTrue(((RadioButton) shopTab).isChecked());
        assertEquals("商家(1)", shopTab.getText().toString());
    }

    @Test
    public void swipeDeleteRemovesTheSwipedRowOnlyAndCancelOrServerRefusalKeepsIt() throws Exception {
        // A second shop collect for user 1 (key_id 2) gives three collects in total, which the
        // cancel step below checks.
        Backend.state().optJSONArray("collects").put(new JSONObject().put("user_id", "1").put("type", "1").put("key_id", "2"));
        MyCollectActivity collect = (MyCollectActivity) row(R.id.tv_my_collect);
        TextView shopTab = collect.findViewById(R.id.rb_collect_shop);
        ListView shops = page(collect, CollectShopFragment.class, 0).getView().findViewById(R.id.srl_common);
        assertTrue(until(() -> shopTab.getText().toString().equals("商家(2)")));
        String first = rows(shops);
        // The newly added shop is listed above the one collected before it.
        assertTrue(first.indexOf("颐和养生堂") < first.indexOf("康复推拿馆"));

        swipeDelete(shops, 1);
        // Cancelling the dialog must leave all three collects on the server.
        answer(false);
        assertEquals(3, Backend.state().optJSONArray("collects").length());

        // row 1 is the shop collected first (newest first); the server no longer has it
        Backend.state().optJSONArray("collects").remove(0);
        swipeDelete(shops, 1);
        answer(true);
        assertTrue(until(() -> str(R.string.common_delete_failed).equals(toast())));
        // A refused delete leaves the list exactly as it was loaded.
        assertEquals(first, rows(shops));

        // key_id 1 is added back at the end. After the successful delete the array is back to two
        // entries, with key_id 2 second, so only the swiped row was removed.
        Backend.state().optJSONArray("collects").put(new JSONObject().put("user_id", "1").put("type", "1").put("key_id", "1"));
        swipeDelete(shops, 1);
        answer(true);
        assertTrue(until(() -> str(R.string.common_delete_success).equals(toast())));
        assertEquals("商家(1)", shopTab.getText().toString());
        assertEquals("2", Backend.state().optJSONArray("collects").optJSONObject(1).optString("key_id"));
        assertTrue(rows(shops).contains("颐和养生堂"));
        assertFalse(rows(shops).contains("康复推拿馆"));
    }

    // ---------------------------------------------------------------- balance and recharge

    @Test
    public void myAccountListsTheRecordsUnderTheBalanceAndRechargeGoesToWeChatPayUnpaid() {
        MyAccountActivity account = (MyAccountActivity) row(R.id.tv_my_account);
        ListView list = account.findViewById(R.id.listview);
        // The balance header is added only after loading, so the test waits for both the adapter
        // and the header view.
        assertTrue(until(() -> list.getAdapter() != null && account.findViewById(R.id.tv_hma_account) != null));
        assertEquals("当前余额：200.00元", ((TextView) account.findViewById(R.id.tv_hma_account)).getText().toString());
        String rows = rows(list);
        assertTrue(rows, rows.contains("余额充值") && rows.contains("+300.00") && rows.contains("-100.00"));

        click(account.findViewById(R.id.tv_hma_recharge));
        RechargeActivity recharge = (RechargeActivity) follow(account);
        ((EditText) recharge.findViewById(R.id.et_recharge_money_count)).setText("50");
        click(recharge.findViewById(R.id.rb_recharge_wx));
        // Cleared so that the check below sees only a request made by this tap.
        WXAPIFactory.lastRequest = null;
        click(recharge.findViewById(R.id.tv_recharge_sure));
        assertTrue(until(() -> WXAPIFactory.lastRequest != null));
        String orderNo = Backend.state().optJSONArray("recharges").optJSONObject(0).optString("order_no");
        // The prepay id sent to WeChat is the order number the backend stored for the new
        // recharge, and extData carries the amount, 50.
        assertEquals(orderNo, ((PayReq) WXAPIFactory.lastRequest).prepayId);
        assertEquals("50", ((PayReq) WXAPIFactory.lastRequest).extData);
        Activity wx = follow(recharge);
        // The activity started after the pay request finishes itself. The balance stays at 200.00
        // because nothing was paid.
        assertTrue(wx.isFinishing());
        assertEquals("200.00", Backend.state().optJSONArray("users").optJSONObject(0).optString("user_fees"));
    }

    @Test
    public void rechargeByAlipayPaysTheOrderNumberAndAPaidRechargeShowsOnReturn() {
        click(mine(true).findViewById(R.id.tv_my_account));
        // The account screen is built through a controller from the started intent, so the test
        // can pause and resume it as if the user left and came back.
        ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class, started(home)).setup();
        MyAccountActivity account = c.get();
        assertTrue(until(() -> account.findViewById(R.id.tv_hma_recharge) != null));
        click(account.findViewById(R.id.tv_hma_recharge));
        c.pause();
        RechargeActivity recharge = (RechargeActivity) follow(account);
        ((EditText) recharge.findViewById(R.id.et_recharge_money_count)).setText("50");
        PayTask.lastOrderInfo = null;
        click(recharge.findViewById(R.id.tv_recharge_sure));
        assertTrue(until(() -> PayTask.lastOrderInfo != null));
        String orderNo = Backend.state().optJSONArray("recharges").optJSONObject(0).optString("order_no");
        // The Alipay order string must quote the stored order number as out_trade_no and the
        // amount 50 as total_fee.
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.contains("out_trade_no=\"" + orderNo + "\"")
                && PayTask.lastOrderInfo.contains("total_fee=\"50\""));
        // Letting 100 ms pass without payment must leave the balance at 200.00.
        pass(100);
        assertEquals("200.00", Backend.state().optJSONArray("users").optJSONObject(0).optString("user_fees"));

        // Once the order is marked paid, resuming must reload and show 200.00 + 50 = 250.00. The
        // check that 200.00 is gone shows the header is replaced rather than added twice.
        Backend.paid(orderNo);
        c.resume();
        assertTrue(until(() -> texts(account.findViewById(R.id.ll_base_top)).contains("当前余额：250.00元")));
        assertFalse(texts(account.findViewById(R.id.ll_base_top)).contains("200.00"));
    }

    @Test
    public void rechargeNeedsAnAmountAndReportsARefusedOne() {
        // The screen is opened directly and user_id is saved afterwards, so the user is read when
        // the button is tapped, not when the screen opens.
        RechargeActivity recharge = open(RechargeActivity.class, null);
        UserInfoUtils.saveUserInfo(app, "user_id", "1");
        // With an empty amount the tap only shows input_pay_moneys.
        click(recharge.findViewById(R.id.tv_recharge_sure));
        assertEquals(str(R.string.input_pay_moneys), toast());
        ((EditText) recharge.findViewById(R.id.et_recharge_money_count)).setText("0");
        click(recharge.findViewById(R.id.tv_recharge_sure));
        assertTrue(until(() -> str(R.string.recharge_fa).equals(toast())));
        assertEquals(0, Backend.state().optJSONArray("recharges").length());
        assertNull(started(recharge));
    }

    @Test
    public void aRecordWithoutAChangeTypeShowsNoTypeOrAmountOnAReusedRow() throws Exception {
        // Adds records 5 to 20, sixteen of each kind. Only record 5 has an empty change_type, and
        // each of them shows 1.00 or 1 received.
        for (int i = 5; i <= 20; i++) {
            Backend.state().optJSONArray("fees_records").put(new JSONObject().put("record_id", "" + i).put("user_id", "1")
                    .put("account_fees", "9.00").put("receive_fees", "1.00").put("change_type", i == 5 ? "" : "1"));
            Backend.state().optJSONArray("score_records").put(new JSONObject().put("record_id", "" + i).put("user_id", "1")
                    .put("use_score", "9").put("receive_score", "1").put("change_type", i == 5 ? "" : "1"));
        }
        MyAccountActivity account = (MyAccountActivity) row(R.id.tv_my_account);
        assertTrue(until(() -> account.findViewById(R.id.tv_hma_account) != null)); // the header shrinks the list
        // The row at data position 15 is reached by scrolling, so its view is reused from a row
        // that left the screen. It must contain no "+", meaning no sign or amount is left over
        // from the earlier row.
        assertFalse(texts(scrolledTo(account.findViewById(R.id.listview), 15)).contains("+"));
        // Opened directly; the login saved by row still applies.
        MyIntegralActivity points = open(MyIntegralActivity.class, null);
        assertTrue(until(() -> points.findViewById(R.id.tv_hmi_integral) != null));
        assertFalse(texts(scrolledTo(points.findViewById(R.id.listview), 15)).contains("+"));
    }

    // ---------------------------------------------------------------- points

    @Test
    public void myPointsListTheRecordsUnderThePoints() {
        MyIntegralActivity points = (MyIntegralActivity) row(R.id.tv_my_integral);
        ListView list = points.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null && points.findViewById(R.id.tv_hmi_integral) != null));
        // The points header is expected to read 4000 for user 1 from the seeded data.
        assertEquals("当前积分：4000", ((TextView) points.findViewById(R.id.tv_hmi_integral)).getText().toString());
        String rows = rows(list);
        assertTrue(rows, rows.contains("注册赠送积分") && rows.contains("+5000") && rows.contains("-1000"));
        // The -1000 record comes before the +5000 one.
        assertTrue(rows.indexOf("-1000") < rows.indexOf("+5000"));
    }

    @Test
    public void reloadingAnEmptyPointsListShowsOneScoreHeader() throws Exception {
        // With no score records the list shows the loading-error view, yet the points header is
        // still added.
        Backend.state().put("score_records", new JSONArray());
        MyIntegralActivity points = (MyIntegralActivity) row(R.id.tv_my_integral);
        assertTrue(until(() -> shown(points, R.id.ll_loadding_error) && points.findViewById(R.id.tv_hmi_integral) != null));
        // The score is changed on the server before the reload that tapping the error view starts.
        server("users", "user_id", "1").put("use_score", "3000");
        click(points.findViewById(R.id.ll_loadding_error));
        // After the reload the header must read 3000 and no longer contain 4000, so exactly one
        // header is shown.
        assertTrue(until(() -> texts(points.findViewById(R.id.ll_base_top)).contains("当前积分：3000")));
        assertFalse(texts(points.findViewById(R.id.ll_base_top)).contains("4000"));
    }

    @Test
    public void aFullPageOfRecordsLoadsTheNextAtTheEndOfTheList() throws Exception {
        JSONArray records = Backend.state().optJSONArray("score_records");
        // Adds records 3 to 31, 29 in all, giving 31 for the user, so the first page is full and a
        // footer for loading more is added.
        for (int i = 3; i <= 31; i++) {
            records.put(new JSONObject().put("record_id", "" + i).put("user_id", "1").put("add_time", "2025-05-03 10:00")
                    .put("use_score", "4000").put("receive_score", "" + i).put("change_type", "1").put("record_detail", "签到" + i));
        }
        MyIntegralActivity points = (MyIntegralActivity) row(R.id.tv_my_integral);
        ListView list = points.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter() != null));
        assertEquals(1, list.getFooterViewsCount());
        stopAtEnd(points, list);
        assertTrue(until(() -> rows(list).contains("注册赠送积分")));
        // Once the last page has loaded, the footer is removed and all 31 records are in the
        // adapter after its header rows.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(31, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    // ---------------------------------------------------------------- messages

    @Test
    public void messagesOpenTheirContentAndSwipeDeletesAfterConfirming() {
        MsgListActivity msgs = (MsgListActivity) row(R.id.tv_my_msg);
        ListView list = msgs.findViewById(R.id.rlv_plastic_post);
        assertTrue(until(() -> list.getAdapter() != null));
        String rows = rows(list);
        assertTrue(rows, rows.contains("欢迎使用微医生") && rows.contains("系统维护通知") && rows.contains("订单消息"));
        tapRow(list, 2); // 欢迎使用微医生, type 0
        SystemMsgDetailActivity detail = (SystemMsgDetailActivity) follow(msgs);
        assertEquals("1", detail.getIntent().getStringExtra("id"));
        assertTrue(until(() -> texts(detail.findViewById(R.id.ll_base_container)).contains("足不出户预约专业健康服务")));

        swipeDelete(list, 0); // 系统维护通知
        assertEquals(str(R.string.delete_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        answer(true);
        assertTrue(until(() -> str(R.string.common_delete_success).equals(toast())));
        assertFalse(rows(list).contains("系统维护通知"));
        // The deleted message stays on the server, with user 1 recorded in its deleted_by array.
        assertTrue(Backend.state().optJSONArray("messages").optJSONObject(2).optJSONArray("deleted_by").toString().contains("1"));
    }

    @Test
    public void onlySystemMessagesOpenAndDeletingTheLastShowsNoData() {
        JSONArray all = Backend.state().optJSONArray("messages");
        // Removing the first two messages twice leaves only the one of type 4.
        all.remove(0);
        all.remove(0);
        MsgListActivity msgs = (MsgListActivity) row(R.id.tv_my_msg);
        ListView list = msgs.findViewById(R.id.rlv_plastic_post);
        assertTrue(until(() -> list.getAdapter() != null));
        tapRow(list, 0); // type 4
        // A message of that type starts no detail screen when tapped.
        assertNull(started(msgs));
        swipeDelete(list, 0);
        answer(true);
        assertTrue(until(() -> str(R.string.common_delete_success).equals(toast())));
        assertTrue(shown(msgs, R.id.ll_loadding_error));
        assertEquals(str(R.string.no_data), ((TextView) msgs.findViewById(R.id.tv_loadding_error_tip)).getText().toString());
        // Reopening the list with the menu extra must still end on no_data, because the server has
        // recorded the deletion.
        MsgListActivity again = open(MsgListActivity.class, new Intent().putExtra("menu", true));
        assertTrue(until(() -> shown(again, R.id.ll_loadding_error)));
        assertEquals(str(R.string.no_data), ((TextView) again.findViewById(R.id.tv_loadding_error_tip)).getText().toString());
    }

    @Test
    public void aMessageThatIsGoneShowsNoData() {
        // The detail screen is opened for id 99, and loading it must end on the no_data error
        // view.
        Intent i = new Intent().putExtra("id", "99");
        SystemMsgDetailActivity detail = open(SystemMsgDetailActivity.class, i);
        assertTrue(until(() -> shown(detail, R.id.ll_loadding_error)));
        assertEquals(str(R.string.no_data), ((TextView) detail.findViewById(R.id.tv_loadding_error_tip)).getText().toString());
    }
}
