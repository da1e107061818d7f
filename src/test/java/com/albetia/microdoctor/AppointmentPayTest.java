/*
 * Drives appointment orders end to end through the real screens: from the home screen's user tab
 * through the login gate to the order list, then into the pay screen, the coupon picker, the order
 * details, the comment form and the push receiver. It checks both what the screens show and what
 * the backend's tables hold afterwards. Each test starts from the backend's fixed data, so order
 * ids, prices and the first user's balance of 200.00 are known; tests that need other data change
 * Backend.state() before opening a screen. Static fields on PayTask and WXAPIFactory choose how an
 * outside payment answers, and the push tests send the broadcast the receiver handles and read the
 * notification it posts.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albetia.microdoctor.frag.MyOrderListFragment;
import com.albetia.microdoctor.model.MyOrderListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

/** Pay an appointment order, pick a coupon, my appointment orders, comment / complain, push notices. */
public class AppointmentPayTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    /** Home -> user tab -> appointments row -> login gate -> log in -> the row again -> the order list. */
    private MyOrderListActivity orders() {
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        MainActivity home = open(MainActivity.class, null);
        click(home.findViewById(R.id.rb_main_user));
        View row = home.findViewById(R.id.tv_my_appoint_order);
        // Not yet logged in, so this tap starts the login screen instead of the list.
        click(row);
        LoginActivity login = (LoginActivity) follow(home);
        login(login, "13800000001");
        // Logged in now, so the same row view starts the order list, which follow opens and
        // settles.
        click(row);
        return (MyOrderListActivity) follow(home);
    }

    /** The list of a tab (0 all, 1 unpaid, 2 to be served, 3 to comment), once loaded. */
    private static ListView tab(MyOrderListActivity orders, int i) {
        ViewPager pager = orders.findViewById(R.id.vp_my_order);
        // The page's fragment comes from the pager adapter; its list gets an adapter only when the
        // tab's first load lands, hence the wait.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        ListView list = page.findViewById(R.id.rlv_plastic_post);
        assertTrue(until(() -> list.getAdapter() != null));
        return list;
    }

    /** The row of an order in a loaded list, or null. */
    private static View row(ListView list, String orderId) {
        int i = position(list, orderId);
        // A fresh view built from the current item rather than the laid-out one; the tests press
        // buttons on it directly.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /**
     * Positions count headers. Only MyOrderListModel items are matched, so header and footer rows
     * are skipped, and -1 means the order is not loaded.
     */
    private static int position(ListView list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MyOrderListModel && ((MyOrderListModel) o).getOrder_id().equals(orderId)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of an order and opens the screen it starts. */
    private static Activity openRow(ListView list, String orderId) {
        // tapRow adds the headers back, so they are taken off here. Example: one header and the
        // order at adapter position 3 give data row 2, and tapRow clicks position 3.
        tapRow(list, position(list, orderId) - list.getHeaderViewsCount());
        // The list's context is the screen that hosts it, which is the one that started the next
        // screen.
        return follow((Activity) list.getContext());
    }

    /** Picks the coupon of the given data row in the picker that the coupon row opens. */
    private static void pickCoupon(OrderPayActivity pay, int n, String name) {
        click(pay.findViewById(R.id.ll_pay_coupon));
        CouponListActivity coupons = (CouponListActivity) follow(pay);
        ListView list = coupons.findViewById(R.id.rlv_common);
        assertTrue(until(() -> list.getAdapter() != null && rows(list).contains(name)));
        // Tapping a usable coupon closes the picker with its result, which returnResult then hands
        // to the pay screen.
        tapRow(list, n);
        returnResult(pay, coupons);
    }

    private static void press(View v, int text) {
        click(button(v, str(text)));
    }

    private static JSONObject serverOrder(String id) {
        return server("appoint_orders", "order_id", id);
    }

    private static String user1(String field) {
        return server("users", "user_id", "1").optString(field);
    }

    /** The pay screen of an unpaid order, from the list's pay button (mark 4), its wallet loaded. */
    private OrderPayActivity payFromList(String orderId) {
        MyOrderListActivity orders = orders();
        press(row(tab(orders, 0), orderId), R.string.order_go_pay);
        OrderPayActivity pay = (OrderPayActivity) follow(orders);
        TextView fact = pay.findViewById(R.id.tv_pay_fact);
        // The payable amount is filled only when the wallet answer lands; waiting keeps later taps
        // from racing that load.
        assertTrue(until(() -> fact.getText().length() > 0));
        return pay;
    }

    // ---------------------------------------------------------------- pay

    @Test
    public void anOrderCoveredByCouponAndBalanceIsPaidOnTheServer() {
        OrderPayActivity pay = payFromList("8"); // shop order, 98.00
        assertEquals(str(R.string.format_service_price, "98.00"), ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString());
        // Coupon data row 1 is worth 20.00 and the balance is 200.00. Ticking both gives 98.00 −
        // 20.00 = 78.00 to pay, all of it taken from the balance.
        pickCoupon(pay, 1, "新人到店券"); // 20.00
        click(pay.findViewById(R.id.cb_coupon));
        click(pay.findViewById(R.id.cb_balance));
        assertEquals(str(R.string.format_service_price, "78.00"), ((TextView) pay.findViewById(R.id.tv_pay_fact)).getText().toString());
        // The balance covers all of it, so no pay way is picked. The server ends with the order in
        // state 2, amount_paid 78.00, coupon 2 in state 2, and a balance of 200.00 − 78.00 =
        // 122.00.
        click(pay.findViewById(R.id.tv_pay)); // covered: no pay way needed
        assertTrue(until(pay::isFinishing));
        assertEquals("2", serverOrder("8").optString("state"));
        assertEquals("78.00", serverOrder("8").optString("amount_paid"));
        assertEquals("2", server("coupons", "coupon_id", "2").optString("state"));
        assertEquals("122.00", user1("user_fees"));
    }

    @Test
    public void wechatPayCancelledKeepsThePayScreenAndPaidClosesIt() throws Exception {
        // The balance is set to 50.00 before the pay screen loads the wallet.
        server("users", "user_id", "1").put("user_fees", "50.00");
        OrderPayActivity pay = payFromList("1"); // visit order, 178.00
        pickCoupon(pay, 0, "上门服务券"); // 15.00
        click(pay.findViewById(R.id.cb_coupon));
        click(pay.findViewById(R.id.cb_balance));
        click(pay.findViewById(R.id.ll_pay_wechat));
        click(pay.findViewById(R.id.tv_pay));
        // 178.00 − 15.00 coupon − 50.00 balance = 113.00 left for the outside payment, as the
        // confirm dialog says.
        assertEquals(str(R.string.format_pay_yet, "113.00"), dialogText());
        answer(true);
        // The first answer is a cancel: it toasts, closes the pay entry screen and leaves the pay
        // screen open.
        Activity wx = follow(pay);
        assertTrue(wx instanceof com.albetia.microdoctor.wxapi.WXPayEntryActivity);
        assertEquals("20250501000001", ((PayReq) WXAPIFactory.lastRequest).prepayId);
        assertTrue(until(() -> str(R.string.wx_pay_cancel).equals(toast())));
        assertTrue(wx.isFinishing());
        assertFalse(pay.isFinishing());
        // ERR_OK makes the next answer a success, which closes the pay screen.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
        click(pay.findViewById(R.id.tv_pay));
        answer(true);
        follow(pay);
        assertTrue(until(pay::isFinishing));
        // Right after success the balance still holds 50.00. The server takes it only when
        // Backend.paid reports the outside payment; afterwards amount_paid is 178.00 − 15.00 =
        // 163.00 and the balance is 0.00.
        assertEquals("50.00", user1("user_fees"));
        assertTrue(Backend.paid("20250501000001")); // the outside pay service's report
        assertEquals("163.00", serverOrder("1").optString("amount_paid"));
        assertEquals("2", server("coupons", "coupon_id", "3").optString("state"));
        assertEquals("0.00", user1("user_fees"));
    }

    @Test
    public void alipayPaidFromTheDetailsReturnsPaidAndTheButtonsGo() {
        // Cleared so that the wait below sees only this test's order info.
        PayTask.lastOrderInfo = null;
        AppointShopOrderDetailsActivity details = (AppointShopOrderDetailsActivity) openRow(tab(orders(), 0), "8");
        View bar = details.findViewById(R.id.ll_icod);
        assertTrue(until(() -> button(bar, str(R.string.order_go_pay)) != null));
        press(bar, R.string.order_go_pay);
        OrderPayActivity pay = (OrderPayActivity) follow(details);
        assertTrue(until(() -> ((TextView) pay.findViewById(R.id.tv_pay_fact)).getText().length() > 0));
        click(pay.findViewById(R.id.ll_pay_alipay));
        click(pay.findViewById(R.id.tv_pay));
        // With no coupon and no balance, all 98.00 goes to the outside payment. The first answer
        // is not a paid status, so the pay screen stays.
        answer(true); // 98.00 left: unpaid answer keeps the screen
        assertTrue(until(() -> PayTask.lastOrderInfo != null));
        // A 300 ms wait, so that a late close would show before isFinishing is checked.
        until(() -> false, 300);
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=\"20250501000008\""));
        assertFalse(pay.isFinishing());
        // The status "9000" makes the next answer count as paid. The screen then closes with is_su
        // true, and handing that back to the details hides the whole button bar.
        PayTask.nextResultStatus = "9000";
        click(pay.findViewById(R.id.tv_pay));
        answer(true);
        assertTrue(until(pay::isFinishing));
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("is_su", false));
        returnResult(details, pay);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void thePayScreenRefusesWhatItCannotUse() {
        OrderPayActivity pay = payFromList("1");
        CheckBox coupon = pay.findViewById(R.id.cb_coupon);
        // No coupon is picked yet, so ticking the coupon box only toasts and leaves it unticked.
        click(coupon);
        assertEquals(str(R.string.hint_coupon_select), toast());
        assertFalse(coupon.isChecked());
        // No pay way is chosen yet, so paying toasts select_pay_way.
        click(pay.findViewById(R.id.tv_pay));
        assertEquals(str(R.string.select_pay_way), toast());
        click(pay.findViewById(R.id.ll_pay_alipay));
        // The pay ways exclude each other: the later tap wins and unticks the other.
        click(pay.findViewById(R.id.ll_pay_wechat));
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_wechat)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_alipay)).isChecked());
    }

    @Test
    public void anEmptyWalletOffersNoCouponAndNoBalance() throws Exception {
        server("users", "user_id", "1").put("user_fees", "0.00");
        // With a zero balance and coupon 3, the only visit-kind coupon, already used (state 2),
        // the wallet offers nothing for this visit order.
        server("coupons", "coupon_id", "3").put("state", "2");
        OrderPayActivity pay = payFromList("1"); // visit order: no usable visit coupon left
        assertEquals(str(R.string.format_pay_coupon, "0"), ((TextView) pay.findViewById(R.id.tv_pay_coupon)).getText().toString());
        click(pay.findViewById(R.id.ll_pay_coupon));
        assertEquals(str(R.string.hint_coupon_no), toast());
        // The coupon row only toasts when there is no coupon and starts no picker.
        assertNull(started(pay));
        CheckBox balance = pay.findViewById(R.id.cb_balance);
        click(balance);
        assertEquals(str(R.string.hint_balance_no), toast());
        assertFalse(balance.isChecked());
    }

    @Test
    public void serverRefusalsOfAPaymentAreShown() throws Exception {
        OrderPayActivity pay = payFromList("1");
        pickCoupon(pay, 0, "上门服务券");
        click(pay.findViewById(R.id.cb_coupon));
        click(pay.findViewById(R.id.ll_pay_wechat));
        // The picked coupon becomes used on the server after it was chosen, so the pay request is
        // refused with pay_fa.
        server("coupons", "coupon_id", "3").put("state", "2"); // used meanwhile
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> str(R.string.pay_fa).equals(toast())));
        // The order's outside payment is reported before the next try, so the server answers
        // pay_state_no; the screen stays and the balance of 200.00 is untouched.
        Backend.paid("20250501000001"); // paid meanwhile
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> str(R.string.pay_state_no).equals(toast())));
        assertFalse(pay.isFinishing());
        assertEquals("200.00", user1("user_fees"));
    }

    // ---------------------------------------------------------------- pick a coupon

    @Test
    public void thePickerOffersTheOrdersKindAndShowsTheOtherKindUnusable() {
        OrderPayActivity pay = payFromList("1"); // visit order
        click(pay.findViewById(R.id.ll_pay_coupon));
        CouponListActivity coupons = (CouponListActivity) follow(pay);
        // A visit order opens the picker with type "1"; page 0 lists the usable coupons of that
        // kind and page 1 the others.
        assertEquals("1", coupons.getIntent().getStringExtra("type"));
        ViewPager pager = coupons.findViewById(R.id.vp_coupon);
        ListView usable = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.rlv_common);
        ListView other = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rlv_common);
        assertTrue(until(() -> usable.getAdapter() != null && other.getAdapter() != null));
        assertTrue(rows(usable).contains("上门服务券"));
        assertFalse(rows(usable).contains("到店"));
        click(coupons.findViewById(R.id.rb_used));
        assertTrue(rows(other).contains("推拿到店券") && rows(other).contains("新人到店券"));
        // Tapping a coupon of the other kind leaves the picker open.
        tapRow(other, 0);
        assertFalse(coupons.isFinishing());
        click(coupons.findViewById(R.id.rb_can_use));
        tapRow(usable, 0);
        // A usable coupon closes the picker with its id and price, 3 and 15.00, which the pay
        // screen then shows.
        assertTrue(coupons.isFinishing());
        assertEquals("3", shadowOf(coupons).getResultIntent().getStringExtra("id"));
        assertEquals("15.00", shadowOf(coupons).getResultIntent().getStringExtra("price"));
        returnResult(pay, coupons);
        assertEquals(str(R.string.format_coupon_use, "15.00"), ((TextView) pay.findViewById(R.id.tv_pay_coupon)).getText().toString());
    }

    // ---------------------------------------------------------------- my appointment orders

    @Test
    public void theAppointmentsRowNeedsLoginAndListsOrdersByTab() {
        MyOrderListActivity orders = orders();
        // One of the tab's adapter rows is not an order, so 15 rows hold 14 orders.
        assertEquals(14, tab(orders, 0).getAdapter().getCount() - 1);
        // The tab strip's first child holds the tab views; child 1 is the unpaid tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.pst_my_order)).getChildAt(0);
        click(tabs.getChildAt(1));
        String unpaid = rows(tab(orders, 1));
        // rows ends every text with a line break, so the split never ends on the separator and
        // length − 1 counts the matches. Example: "a\nX\nb\nX\n" split on X gives 3 parts, so X
        // appears 2 times.
        assertEquals(2, unpaid.split(str(R.string.no_pay)).length - 1);
        assertFalse(unpaid.contains(str(R.string.already_pay)));
        // A visit order (1) opens the door details and a shop order (8) opens the shop details.
        Activity door = openRow(tab(orders, 0), "1");
        assertTrue(door instanceof AppointDoorOrderDetailsActivity);
        TextView sn = door.findViewById(R.id.tv_door_order_sn);
        assertTrue(until(() -> sn.getText().toString().contains("20250501000001")));
        assertTrue(openRow(tab(orders, 0), "8") instanceof AppointShopOrderDetailsActivity);
    }

    @Test
    public void aRecreatedOrderListKeepsEachTabsKind() {
        login("13800000001");
        // The list is opened straight from its controller, which keeps the controller so the
        // screen can be recreated.
        ActivityController<MyOrderListActivity> c = Robolectric.buildActivity(MyOrderListActivity.class).setup();
        c.recreate();
        // FragmentPagerAdapter tags the fragment at position 1 this way; after recreation the
        // restored fragment is found by this tag.
        String tag = "android:switcher:" + R.id.vp_my_order + ":1";
        ListView unpaid = c.get().getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rlv_plastic_post);
        assertTrue(until(() -> unpaid.getAdapter() != null && unpaid.getAdapter().getCount() > 1));
        // The restored unpaid tab must still list only unpaid orders.
        assertFalse(rows(unpaid).contains(str(R.string.already_pay)));
    }

    @Test
    public void comingBackToTheOrdersAfterPageTwoShowsNoOrderTwice() throws Exception {
        for (int i = 100; i < 130; i++) { // order 1, the oldest, comes on page 2
            // Thirty copies of order 2, ids 100 to 129, are added. The copy is made through
            // toString, so order 2 itself is unchanged, and order 1, the oldest, falls on page 2.
            Backend.state().optJSONArray("appoint_orders").put(new JSONObject(serverOrder("2").toString()).put("order_id", "" + i));
        }
        login("13800000001");
        ActivityController<MyOrderListActivity> c = Robolectric.buildActivity(MyOrderListActivity.class).setup();
        ListView all = tab(c.get(), 0);
        // The footer shows once the first page is loaded, before the next page is asked.
        assertTrue(until(() -> all.getFooterViewsCount() == 1));
        // Tab 0's fragment is the scroll listener that loads page 2.
        stopAtEnd((MyOrderListFragment) ((FragmentPagerAdapter) ((ViewPager) c.get().findViewById(R.id.vp_my_order)).getAdapter()).getItem(0), all);
        assertTrue(until(() -> position(all, "1") >= 0));
        // Pausing and resuming makes the list load again; it must start from page 1, so order 1
        // drops out.
        c.pause().resume();
        // Used only as a wait of up to 2 s; the assertion below does the check.
        until(() -> position(all, "1") < 0, 2000); // page 1 again, not page 2 once more
        assertEquals(-1, position(all, "1"));
    }

    @Test
    public void listButtonsCancelConfirmAndDelete() {
        MyOrderListActivity orders = orders();
        ListView all = tab(orders, 0), unpaid = tab(orders, 1);
        // A plain 500 ms wait while the looper keeps running.
        until(() -> false, 500); // the tabs' second loads (on show) land before the buttons are pressed
        // Cancelling order 1 in the unpaid tab removes it from that tab and sets its server state
        // to 6.
        press(row(unpaid, "1"), R.string.order_cancel);
        assertEquals(str(R.string.order_cancel_hint), dialogText());
        answer(true);
        assertTrue(until(() -> row(unpaid, "1") == null));
        assertEquals("6", serverOrder("1").optString("state"));
        // In the all tab the cancelled order stays, showing the cancelled label instead.
        press(row(all, "8"), R.string.order_cancel); // the all tab keeps the row, cancelled
        answer(true);
        assertTrue(until(() -> button(row(all, "8"), str(R.string.order_alreay_cancel)) != null));
        // Confirming the service of order 3 sets its state to 4, and the row then offers a
        // comment.
        press(row(all, "3"), R.string.order_sure_service);
        answer(true);
        assertTrue(until(() -> "4".equals(serverOrder("3").optString("state"))));
        assertTrue(until(() -> button(row(all, "3"), str(R.string.go_comment)) != null));
        // Deleting order 7 removes its row and marks it deleted on the server.
        press(row(all, "7"), R.string.order_delete);
        assertEquals(str(R.string.common_delete_order_hint), dialogText());
        answer(true);
        assertTrue(until(() -> row(all, "7") == null));
        assertTrue(serverOrder("7").optBoolean("deleted"));
    }

    @Test
    public void detailButtonsCancelConfirmAndDelete() {
        ListView all = tab(orders(), 0);
        Activity shop = openRow(all, "8");
        View bar = shop.findViewById(R.id.ll_icod);
        // The details bar's buttons appear only once the order has loaded.
        assertTrue(until(() -> button(bar, str(R.string.order_cancel)) != null));
        press(bar, R.string.order_cancel);
        assertEquals(str(R.string.sure_cancel_order), dialogText());
        answer(true);
        assertTrue(until(() -> str(R.string.cance_success).equals(toast())));
        assertEquals("6", serverOrder("8").optString("state"));
        // After cancelling, pay is gone and delete is offered; deleting then closes the details
        // screen.
        assertTrue(button(bar, str(R.string.order_go_pay)) == null && button(bar, str(R.string.order_delete)) != null);
        press(bar, R.string.order_delete);
        answer(true);
        assertTrue(until(shop::isFinishing));
        assertTrue(serverOrder("8").optBoolean("deleted"));
        Activity door = openRow(all, "3");
        View doorBar = door.findViewById(R.id.ll_icod);
        // For the door order 3, confirming service sets state 4 and the bar then offers a comment.
        assertTrue(until(() -> button(doorBar, str(R.string.order_sure_service)) != null));
        press(doorBar, R.string.order_sure_service);
        answer(true);
        assertTrue(until(() -> button(doorBar, str(R.string.go_comment)) != null));
        assertEquals("4", serverOrder("3").optString("state"));
    }

    // ---------------------------------------------------------------- comment and complain

    @Test
    public void commentingAnOrderFromItsDetailsLeavesOnlyDelete() {
        // Order 4 waits for a comment, so its details bar offers one.
        Activity door = openRow(tab(orders(), 0), "4");
        View bar = door.findViewById(R.id.ll_icod);
        assertTrue(until(() -> button(bar, str(R.string.go_comment)) != null));
        press(bar, R.string.go_comment);
        CommAddActivity comment = (CommAddActivity) follow(door);
        click(comment.findViewById(R.id.tv_comm_add));
        // An empty comment is refused with the comment_content toast and the form stays.
        assertEquals(str(R.string.comment_content), toast());
        ((RatingBar) comment.findViewById(R.id.rt_comment)).setRating(3.5f);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("手法很专业");
        // 3.5 stars with some text submit and close the form. The server sets the order to state 5
        // and stores a score of "4" with the text.
        click(comment.findViewById(R.id.tv_comm_add));
        assertTrue(until(comment::isFinishing));
        assertEquals(str(R.string.submit_su), toast());
        assertEquals("5", serverOrder("4").optString("state"));
        JSONObject c = server("comments", "order_id", "4");
        assertEquals("4", c.optString("score"));
        assertEquals("手法很专业", c.optString("comment"));
        returnResult(door, comment);
        // After the result comes back, the bar offers delete and no longer offers a comment.
        assertTrue(button(bar, str(R.string.order_delete)) != null && button(bar, str(R.string.go_comment)) == null);
    }

    @Test
    public void aComplaintIsStoredAndASecondCommentRefused() {
        MyOrderListActivity orders = orders();
        ListView all = tab(orders, 0);
        press(row(all, "2"), R.string.go_complaint);
        CommAddActivity complaint = (CommAddActivity) follow(orders);
        // The complaint form hides the grade row.
        assertEquals(View.GONE, complaint.findViewById(R.id.ll_comm_grade).getVisibility());
        ((EditText) complaint.findViewById(R.id.et_comment)).setText("迟到半小时");
        click(complaint.findViewById(R.id.tv_comm_add));
        assertTrue(until(complaint::isFinishing));
        // The server marks the order complained and stores a complaint row of type 1.
        assertEquals("1", serverOrder("2").optString("is_complaint"));
        assertEquals("1", server("complaints", "order_id", "2").optString("type"));
        // This row view is built once and kept, so its comment button still shows the second time;
        // the server refuses the second comment with comm_re, and the form stays open.
        View row = row(all, "11"); // it offers comment until the list reloads
        press(row, R.string.go_comment);
        CommAddActivity first = (CommAddActivity) follow(orders);
        ((EditText) first.findViewById(R.id.et_comment)).setText("不错");
        click(first.findViewById(R.id.tv_comm_add));
        assertTrue(until(first::isFinishing));
        press(row, R.string.go_comment);
        CommAddActivity again = (CommAddActivity) follow(orders);
        ((EditText) again.findViewById(R.id.et_comment)).setText("不错");
        click(again.findViewById(R.id.tv_comm_add));
        assertTrue(until(() -> str(R.string.comm_re).equals(toast())));
        assertFalse(again.isFinishing());
    }

    // ---------------------------------------------------------------- push notices

    private void push(String custom) {
        // The action the push receiver handles. Title and content are fixed; custom_content picks
        // the screen. The idle lets the receiver's posted work run.
        Intent i = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        i.putExtra("title", "订单提醒");
        i.putExtra("content", "您的预约有新进展");
        i.putExtra("custom_content", custom);
        app.sendBroadcast(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent of the notification shown (id 1), or null. */
    private Intent notified() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 1 is read; each push that posts replaces it, and its content intent
        // is read back from the PendingIntent.
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushAboutAShopOrderOpensItsDetails() {
        push("{\"info_id\":\"\",\"push_type\":\"2\",\"log_id\":\"8\",\"type\":\"2\"}");
        Intent i = notified();
        assertEquals(AppointShopOrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        // Building the screen from the notification's intent loads order 8 by its id and shows its
        // order number.
        Activity details = org.robolectric.Robolectric.buildActivity(AppointShopOrderDetailsActivity.class, i).setup().get();
        TextView sn = details.findViewById(R.id.tv_shop_order_sn);
        assertTrue(until(() -> sn.getText().toString().contains("20250501000008")));
    }

    @Test
    public void pushTypesPickTheirScreensAndBadContentShowsNothing() {
        // Content that is not JSON posts nothing.
        push("not json");
        assertNull(notified());
        // A push_type of 2 with an order type of 3 also posts nothing.
        push("{\"push_type\":\"2\",\"log_id\":\"8\",\"type\":\"3\"}");
        assertNull(notified());
        // push_type 0 opens a system message with info_id as "id", 1 opens goods with log_id as
        // "goods_id", and 2 with type 1 opens door details with log_id as "orderId".
        push("{\"info_id\":\"5\",\"push_type\":\"0\",\"log_id\":\"\",\"type\":\"\"}");
        assertEquals(SystemMsgDetailActivity.class.getName(), notified().getComponent().getClassName());
        assertEquals("5", notified().getStringExtra("id"));
        push("{\"info_id\":\"\",\"push_type\":\"1\",\"log_id\":\"2\",\"type\":\"\"}");
        assertEquals(GoodsDetailsActivity.class.getName(), notified().getComponent().getClassName());
        assertEquals("2", notified().getStringExtra("goods_id"));
        push("{\"info_id\":\"\",\"push_type\":\"2\",\"log_id\":\"1\",\"type\":\"1\"}");
        assertEquals(AppointDoorOrderDetailsActivity.class.getName(), notified().getComponent().getClassName());
        assertEquals("1", notified().getStringExtra("orderId"));
    }
}
