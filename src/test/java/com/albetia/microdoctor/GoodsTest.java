/*
 * Drives the goods part of the app end to end under Robolectric. Each test logs a known user in,
 * walks the screens by clicking views and following the intents they start, and then checks both
 * the widgets and the records held by Backend. The private helpers build on each other in a fixed
 * order: home logs in and sets the shared home field, goods and mine reuse that field to reach a
 * loaded screen, and details, addresses, cartWithTwoRows and pay start from those. Tests that need
 * more data append JSON records to Backend.state() before the first screen opens, so the app sees
 * them on its first load.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.microdoctor.utils.UserInfoUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

/**
 * Receiver addresses, health goods, search, goods details and cart adds, buy now, the cart, goods pay and goods
 * orders.
 */
public class GoodsTest extends AppTestBase {

    /**
     * Main screen of the current test. It is set by home and read by the helpers called after it,
     * and stays null until home runs.
     */
    private MainActivity home;

    /** Home, with the user of tel logged in through the gate of the health goods button. */
    private MainActivity home(String tel) {
        // The city id and name are saved before MainActivity opens, so the screen starts with a
        // chosen city.
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        UserInfoUtils.saveUserInfo(app, "city_name", "北京");
        home = open(MainActivity.class, null);
        // This first tap happens while logged out, so it lands on LoginActivity and not on the
        // goods screen; logging in there is what lets a later tap through.
        click(home.findViewById(R.id.tv_main_jkwp));
        LoginActivity login = (LoginActivity) follow(home);
        login(login, tel);
        return home;
    }

    /** The health goods screen of the user of tel, loaded. */
    private HealthProductsActivity goods(String tel) {
        // The second tap, now logged in, opens the goods list. Waiting for a known row means every
        // caller starts from a loaded list.
        click(home(tel).findViewById(R.id.tv_main_jkwp));
        HealthProductsActivity goods = (HealthProductsActivity) follow(home);
        ListView list = goods.findViewById(R.id.listview);
        assertTrue(until(() -> rows(list).contains("秋梨膏")));
        return goods;
    }

    /** Opens the screen that a row of the "mine" tab starts for the user of tel. */
    private Activity mine(String tel, int row) {
        // rb_main_user switches the main screen to its user tab, so the row ids of that tab are
        // present to click.
        click(home(tel).findViewById(R.id.rb_main_user));
        click(home.findViewById(row));
        return follow(home);
    }

    /**
     * Taps a goods row and waits until the stock field is filled, which is the sign that the goods
     * details have loaded.
     */
    private GoodsDetailsActivity details(HealthProductsActivity goods, int row) {
        tapRow(goods.findViewById(R.id.listview), row);
        GoodsDetailsActivity details = (GoodsDetailsActivity) follow(goods);
        assertTrue(until(() -> text(details, R.id.tv_gd_stock).length() > 0));
        return details;
    }
    /**
     * Looks up the first user's record in Backend again on each call, so the points and balance
     * assertions read the current server values.
     */
    private static JSONObject user1() {
        return server("users", "user_id", "1");
    }
    // ---------------------------------------------------------------- main paths

    @Test
    public void healthGoodsOpenBehindTheLoginGateWithTheCartBadge() {
        // The badge counts cart rows, not pieces: the starting cart holds one row of two pieces,
        // and the badge reads 1.
        HealthProductsActivity goods = goods("13800000001");
        ListView list = goods.findViewById(R.id.listview);
        assertTrue(rows(list).contains("艾灸贴\n￥39.90\n￥49.90"));
        TextView badge = goods.findViewById(R.id.tv_hp_shop_car_count);
        assertTrue(until(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
        // The badge must overlap the cart icon on screen. Rect.intersect returns true on overlap
        // and also shrinks mark to the shared area.
        Rect icon = new Rect(), mark = new Rect(), back = new Rect();
        goods.findViewById(R.id.img_hp_shopcar).getGlobalVisibleRect(icon);
        badge.getGlobalVisibleRect(mark);
        assertTrue(mark.intersect(icon));
        goods.findViewById(R.id.tv_base_top_back).getGlobalVisibleRect(back);
        // The back tap is a raw down and up pair sent to the decor view at the centre of the back
        // view. Hit testing therefore picks whatever view lies on top at that point, unlike
        // calling the back view's click directly.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            goods.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, back.centerX(), back.centerY(), 0));
        }
        // pass lets 100 ms of queued work run before the checks that back finished the screen
        // without starting another.
        pass(100);
        assertNull(started(goods));
        assertTrue(goods.isFinishing());
    }

    @Test
    public void searchFindsGoodsByKeywordOpensTheirDetailsAndPagesOn() throws Exception {
        // Thirty goods whose names share the search character are appended before any screen
        // loads, with ids "90" to "929" and city 0, so the search below finds them.
        for (int i = 0; i < 30; i++) {
            Backend.state().optJSONArray("goods").put(new JSONObject().put("goods_id", "9" + i).put("goods_name", "艾草枕" + i)
                    .put("goods_img", "red").put("city_id", "0").put("present_price", "9.90"));
        }
        HealthProductsActivity goods = goods("13800000001");
        click(goods.findViewById(R.id.tv_base_top_more));
        GoodsListActivity search = (GoodsListActivity) follow(goods);
        ListView list = search.findViewById(R.id.lv_gl_goods_list);
        ((EditText) search.findViewById(R.id.et_gl_key_word)).setText("茶");
        click(search.findViewById(R.id.tv_gl_search));
        assertTrue(until(() -> rows(list).contains("养生花草茶")));
        assertFalse(rows(list).contains("艾灸贴"));
        // tapRow starts the details of the first match. started reads that intent without opening
        // it, and the first tea match carries goods id 5.
        tapRow(list, 0);
        assertEquals("5", started(search).getStringExtra("goods_id"));

        ((EditText) search.findViewById(R.id.et_gl_key_word)).setText("艾"); // 31 goods: a full page of 30, then one
        click(search.findViewById(R.id.tv_gl_search));
        // A footer is added while a full page of 30 came back, marking that more may follow; the
        // last appended goods is not yet listed.
        assertTrue(until(() -> list.getFooterViewsCount() == 1));
        assertFalse(rows(list).contains("艾草枕29"));
        // stopAtEnd scrolls the list to its end, which asks for the next page. That page holds one
        // match, fewer than 30, so the footer is removed.
        stopAtEnd(search, list);
        assertTrue(until(() -> rows(list).contains("艾草枕29")));
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void detailsShowTheGoodsAndAddToTheCartWhoseCountGoesBackToTheBadge() {
        HealthProductsActivity goods = goods("13800000001");
        // Row 1 is the second goods in the list. Its details show its name, a price of 299.00 and
        // a stock of 20.
        GoodsDetailsActivity details = details(goods, 1);
        assertEquals("颈椎按摩仪", text(details, R.id.tv_gd_goods_name));
        assertEquals("￥299.00", text(details, R.id.tv_gd_present_price));
        assertEquals("20", text(details, R.id.tv_gd_stock));
        ViewPager photos = details.findViewById(R.id.viewpager);
        assertTrue(until(() -> photos.getChildCount() > 0));
        // Clicking the first photo opens the image browser, with the photo addresses passed as a
        // serializable list extra; its first entry is checked.
        click(photos.getChildAt(0));
        ImageBrowerActivity browse = (ImageBrowerActivity) follow(details);
        assertEquals("http://api.service.example/img/green.png", ((List<?>) browse.getIntent().getSerializableExtra("list")).get(0));

        // Adding creates a second cart row. After back finishes the details, returnResult hands
        // their result to the goods list, whose badge then reads 2, one per row.
        click(details.findViewById(R.id.tv_gd_add));
        assertTrue(until(() -> str(R.string.add_su).equals(toast())));
        click(details.findViewById(R.id.tv_base_top_back));
        assertTrue(details.isFinishing());
        returnResult(goods, details);
        assertEquals("2", text(goods, R.id.tv_hp_shop_car_count));
    }

    @Test
    public void buyNowOrdersTheChosenCountToTheDefaultAddressAndOpensPay() {
        // Row 0 is the goods priced 39.90. The buy screen is checked only once the default address
        // has filled in.
        GoodsDetailsActivity details = details(goods("13800000001"), 0);
        click(details.findViewById(R.id.tv_gd_buy));
        ShopBuyAtOnceAcitivity buy = (ShopBuyAtOnceAcitivity) follow(details);
        assertTrue(until(() -> text(buy, R.id.tv_icac_consignee).contains("小明")));
        // One tap on plus makes the count 2 and the total 2 × 39.90 = 79.80. Typing 3 reprices
        // straight from the text, giving 3 × 39.90 = 119.70.
        click(buy.findViewById(R.id.img_sbao_add));
        assertEquals("2", text(buy, R.id.et_sbao_num));
        assertEquals("合计：¥79.80", text(buy, R.id.tv_sbao_total_money));
        ((EditText) buy.findViewById(R.id.et_sbao_num)).setText("3");
        assertEquals("合计：¥119.70", text(buy, R.id.tv_sbao_total_money));
        ((EditText) buy.findViewById(R.id.et_fsso_memo)).setText("放门口");
        // Confirming asks first. answer(true) accepts the dialog, after which the buy screen
        // finishes and starts GoodsPayActivity with the new order number.
        click(buy.findViewById(R.id.tv_sbao_sure));
        answer(true);
        assertTrue(until(buy::isFinishing));
        Intent pay = started(buy);
        assertEquals(GoodsPayActivity.class.getName(), pay.getComponent().getClassName());
        // The server order is found by the number passed to pay, so amount, count, memo and the
        // copied address are checked where they were stored.
        JSONObject order = server("goods_orders", "order_sn", pay.getStringExtra("order_sn"));
        assertEquals("119.70", order.optString("order_amount"));
        assertEquals("3", order.optString("goods_count"));
        assertEquals("放门口", order.optString("memo"));
        assertEquals("小明", order.optJSONObject("addressinfo").optString("consignee"));
        assertEquals("艾灸贴", pay.getStringExtra("goods_name"));
        assertEquals("119.70", pay.getStringExtra("total"));
    }

    @Test
    public void theCartChecksOutItsRowsIntoAnOrderAndEmpties() {
        // The starting cart holds one row of two pieces at 39.90: a total of 79.80, and the
        // select-all label counts pieces, giving 2.
        HealthProductsActivity goods = goods("13800000001");
        click(goods.findViewById(R.id.img_hp_shopcar));
        ShopCarListActivity cart = (ShopCarListActivity) follow(goods);
        ListView list = cart.findViewById(R.id.lv_shop_car);
        assertTrue(until(() -> rows(list).contains("艾灸贴")));
        assertEquals("合计：¥79.80", text(cart, R.id.tv_scl_total_money));
        assertEquals("全选(2)", text(cart, R.id.ck_scl));
        // Paying passes the ids of the ticked cart rows as shopCarIds; with only row 1 ticked,
        // that is "1".
        click(cart.findViewById(R.id.tv_scl_pay));
        ShopSureOrderActivity sure = (ShopSureOrderActivity) follow(cart);
        assertEquals("1", sure.getIntent().getStringExtra("shopCarIds"));
        assertTrue(until(() -> text(sure, R.id.tv_icac_consignee).contains("小明")));
        assertTrue(rows(sure.findViewById(R.id.lv_sso)).contains("艾灸贴"));
        click(sure.findViewById(R.id.tv_sso_sure));
        answer(true);
        assertTrue(until(sure::isFinishing));
        Intent pay = started(sure);
        assertEquals(GoodsPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("79.80", server("goods_orders", "order_sn", pay.getStringExtra("order_sn")).optString("order_amount"));
        // Placing the order empties the server cart. The open cart screen drops the row only
        // later, which is why the last check waits.
        assertEquals(0, Backend.state().optJSONArray("cart").length());
        assertTrue(until(() -> !rows(list).contains("艾灸贴")));
    }

    @Test
    public void goodsPayTakesPointsInThousandsAndTheBalance() {
        // The goods orders row of the user tab opens the order list, whose unpaid tab shows the
        // unpaid order with a go pay button.
        GoodsOrderListActivity orders = (GoodsOrderListActivity) mine("13800000001", R.id.tv_my_goods_order);
        ListView unpaid = orders.waitPayFragment.getView().findViewById(R.id.lv_goods_order);
        assertTrue(until(() -> button(unpaid, str(R.string.go_pay_order)) != null));
        click(button(unpaid, str(R.string.go_pay_order)));
        GoodsPayActivity pay = (GoodsPayActivity) follow(orders);
        // is_list marks a pay screen that was opened from the order list.
        assertTrue(pay.getIntent().getBooleanExtra("is_list", false));
        // The 200.00 balance and the 79.80 amount come from the first user and that user's unpaid
        // order.
        assertTrue(until(() -> text(pay, R.id.tv_pay_balance).contains("200.00")));
        assertEquals("¥79.80", text(pay, R.id.tv_pay_money));
        // Ticking points and tapping the points field opens a dialog of choices in steps of 1000,
        // up to the user's 4000 points.
        click(pay.findViewById(R.id.cb_integral));
        click(pay.findViewById(R.id.et_pay_integral));
        ListView steps = ShadowDialog.getLatestDialog().findViewById(R.id.lv_car_color);
        assertEquals("0\n1000\n2000\n3000\n4000\n", rows(steps));
        // Index 4 picks 4000 points, which take 4.00 off at 1000 points per yuan: 79.80 − 4.00 =
        // 75.80.
        steps.performItemClick(null, 4, 4);
        assertEquals("¥75.80", text(pay, R.id.tv_pay_fact));
        // With the balance ticked, the remaining 75.80 comes out of 200.00, leaving 124.20. All
        // 4000 points are spent, so use_score drops to 0 and the order state becomes 2.
        click(pay.findViewById(R.id.cb_balance));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> str(R.string.pay_su).equals(toast())));
        assertTrue(pay.isFinishing());
        assertEquals("2", server("goods_orders", "order_id", "1").optString("order_state"));
        assertEquals("124.20", user1().optString("user_fees"));
        assertEquals("0", user1().optString("use_score"));
    }

    @Test
    public void goodsOrdersListByStateAndTheDetailsConfirmReceipt() {
        // The all tab lists orders newest number first, so the fifth order comes before the
        // fourth.
        GoodsOrderListActivity orders = (GoodsOrderListActivity) mine("13800000001", R.id.tv_my_goods_order);
        ListView all = orders.allFragment.getView().findViewById(R.id.lv_goods_order);
        assertTrue(until(() -> rows(all).contains("20250502000001")));
        assertTrue(rows(all).indexOf("20250502000005") < rows(all).indexOf("20250502000004"));
        tapRow(all, 1); // 20250502000004, shipped
        // Confirming receipt from the shipped order's details sets its server state to 5, and the
        // screen relabels both the state and its first button.
        GoodsOrderDetailsActivity details = (GoodsOrderDetailsActivity) follow(orders);
        assertTrue(until(() -> text(details, R.id.tv_hod_order_number).contains("20250502000004")));
        assertTrue(text(details, R.id.tv_hod_order_state).contains(str(R.string.already_send)));
        assertTrue(rows(details.findViewById(R.id.lv_order_details)).contains("足浴中药包"));
        TextView first = details.findViewById(R.id.tv_icod_first);
        assertEquals(str(R.string.sure_receive), first.getText().toString());
        click(first);
        answer(true);
        assertTrue(until(() -> str(R.string.sure_success).equals(toast())));
        assertEquals("5", server("goods_orders", "order_id", "4").optString("order_state"));
        assertTrue(text(details, R.id.tv_hod_order_state).contains(str(R.string.already_accept)));
        assertEquals(str(R.string.del_order), first.getText().toString());
    }

    @Test
    public void addressesAddOneWhosePlaceComesFromTheMap() {
        // The list first loads the user's two addresses, so the new address can later be placed
        // relative to them.
        MyAddressActivity addresses = (MyAddressActivity) mine("13800000001", R.id.tv_my_address);
        ListView list = addresses.findViewById(R.id.srl_address);
        assertTrue(until(() -> rows(list).contains("小明妈妈")));
        click(addresses.findViewById(R.id.tv_base_top_more));
        ReceiverAddressDoActivity add = (ReceiverAddressDoActivity) follow(addresses);
        // The address field opens MapActivity. Tapping the current position takes it, and the top
        // more button finishes the map with it as the result.
        click(add.findViewById(R.id.tv_do_adderss));
        MapActivity map = (MapActivity) follow(add);
        assertTrue(until(() -> text(map, R.id.tv_current_position).contains("深圳市南山区")));
        click(map.findViewById(R.id.tv_current_position));
        click(map.findViewById(R.id.tv_base_top_more));
        assertTrue(map.isFinishing());
        // returnResult feeds the map result back. It fills the address field and carries the
        // coordinates that are later saved with the address.
        returnResult(add, map);
        assertEquals("深圳市南山区", text(add, R.id.tv_do_adderss));
        ((EditText) add.findViewById(R.id.et_do_tel)).setText("13700000003");
        ((EditText) add.findViewById(R.id.et_do_house_number)).setText("5栋201");
        ((EditText) add.findViewById(R.id.et_do_contact)).setText("老王");
        ((CheckBox) add.findViewById(R.id.cb_do_default_address)).setChecked(true);
        // Saving with the default box ticked also clears the old default, address 1, on the
        // server.
        click(add.findViewById(R.id.tv_do_save));
        assertTrue(until(add::isFinishing));
        assertEquals(str(R.string.add_su), toast());
        JSONObject saved = server("addresses", "consignee", "老王");
        assertEquals("22.5333", saved.optString("latitude"));
        assertEquals("113.9304", saved.optString("longitude"));
        assertEquals("0", server("addresses", "address_id", "1").optString("is_default"));
        // Back in the list, the new default address is placed before the old one.
        returnResult(addresses, add);
        assertTrue(rows(list).indexOf("老王") < rows(list).indexOf("小明"));
    }

    // ---------------------------------------------------------------- receiver address rules

    private MyAddressActivity addresses(String tel) {
        // Waits until more than one data row sits below the headers, so both addresses are shown
        // before a test touches rows by position.
        MyAddressActivity addresses = (MyAddressActivity) mine(tel, R.id.tv_my_address);
        ListView list = addresses.findViewById(R.id.srl_address);
        assertTrue(until(() -> list.getChildCount() > list.getHeaderViewsCount() + 1));
        return addresses;
    }

    @Test
    public void anAddressIsCheckedInTurnAndRefusedPastTheLimit() throws Exception {
        // Eight more addresses for user 1, added to the two already held, make ten.
        for (int i = 0; i < 8; i++) {
            Backend.state().optJSONArray("addresses").put(new JSONObject().put("address_id", "9" + i).put("user_id", "1")
                    .put("consignee", "某" + i).put("tel_phone", "13800000001").put("address", "某地").put("is_default", "0"));
        }
        MyAddressActivity addresses = addresses("13800000001");
        click(addresses.findViewById(R.id.tv_base_top_more));
        ReceiverAddressDoActivity add = (ReceiverAddressDoActivity) follow(addresses);
        EditText tel = add.findViewById(R.id.et_do_tel);
        // Each save checks one field and toasts the first one that is missing or wrong: phone
        // empty, phone too short, address, then contact.
        click(add.findViewById(R.id.tv_do_save));
        assertEquals(str(R.string.do_hint_tel), toast());
        tel.setText("1380000");
        click(add.findViewById(R.id.tv_do_save));
        assertEquals(str(R.string.tel_error), toast());
        tel.setText("13700000003");
        click(add.findViewById(R.id.tv_do_save));
        assertEquals(str(R.string.do_hint_address), toast());
        click(add.findViewById(R.id.tv_do_adderss));
        MapActivity map = (MapActivity) follow(add);
        ((EditText) map.findViewById(R.id.et_map_address)).setText("北京市东城区东四大街1号");
        // An address typed by hand in the map screen is also returned as the result when leaving
        // through the top button.
        click(map.findViewById(R.id.tv_base_top_more));
        returnResult(add, map);
        click(add.findViewById(R.id.tv_do_save));
        assertEquals(str(R.string.do_hint_contact), toast());
        ((EditText) add.findViewById(R.id.et_do_contact)).setText("老王");
        click(add.findViewById(R.id.tv_do_save));
        // Only when every field passes does the save reach the server, which refuses an address
        // beyond the limit. The form stays open and nothing is stored.
        assertTrue(until(() -> str(R.string.receiver_address_more_than).equals(toast())));
        assertFalse(add.isFinishing());
        assertNull(server("addresses", "consignee", "老王"));
    }

    @Test
    public void editingAnAddressReplacesItsRowAndADefaultClearsTheOthers() {
        MyAddressActivity addresses = addresses("13800000001");
        ListView list = addresses.findViewById(R.id.srl_address);
        // The edit button of row 1 opens the form filled in with the second address.
        click(child(list, 1).findViewById(R.id.tv_receiver_edit));
        ReceiverAddressDoActivity edit = (ReceiverAddressDoActivity) follow(addresses);
        assertEquals("小明妈妈", text(edit, R.id.et_do_contact));
        assertEquals("北京市海淀区中关村大街1号", text(edit, R.id.tv_do_adderss));
        ((EditText) edit.findViewById(R.id.et_do_contact)).setText("王阿姨");
        ((CheckBox) edit.findViewById(R.id.cb_do_default_address)).setChecked(true);
        // The save replaces address 2 in place and keeps its latitude, and ticking default clears
        // address 1.
        click(edit.findViewById(R.id.tv_do_save));
        assertTrue(until(edit::isFinishing));
        assertEquals(str(R.string.common_update_success), toast());
        JSONObject saved = server("addresses", "address_id", "2");
        assertEquals("王阿姨", saved.optString("consignee"));
        assertEquals("1", saved.optString("is_default"));
        assertEquals("39.9800", saved.optString("latitude"));
        assertEquals("0", server("addresses", "address_id", "1").optString("is_default"));
        returnResult(addresses, edit);
        assertTrue(rows(list).contains("王阿姨"));
        assertFalse(rows(list).contains("小明妈妈"));
    }

    @Test
    public void theDefaultTogglesATappedAddressOnlyShowsAndASwipedOneGoesAfterConfirming() {
        MyAddressActivity addresses = addresses("13800000001");
        ListView list = addresses.findViewById(R.id.srl_address);
        // The default button of row 1 toggles. The first tap makes address 2 the default and
        // clears address 1; the second tap clears address 2 again.
        click(child(list, 1).findViewById(R.id.tv_receiver_default));
        assertTrue(until(() -> str(R.string.update_success).equals(toast())));
        assertEquals("1", server("addresses", "address_id", "2").optString("is_default"));
        assertEquals("0", server("addresses", "address_id", "1").optString("is_default"));
        click(child(list, 1).findViewById(R.id.tv_receiver_default));
        assertTrue(until(() -> "0".equals(server("addresses", "address_id", "2").optString("is_default"))));

        // Tapping the row itself, not its edit button, opens the same form read-only: the save
        // button is gone, the phone is not focusable, and the address field starts no map.
        tapRow(list, 1);
        ReceiverAddressDoActivity view = (ReceiverAddressDoActivity) follow(addresses);
        assertEquals("小明妈妈", text(view, R.id.et_do_contact));
        assertEquals(View.GONE, view.findViewById(R.id.tv_do_save).getVisibility());
        assertFalse(view.findViewById(R.id.et_do_tel).isFocusable());
        click(view.findViewById(R.id.tv_do_adderss));
        assertNull(started(view));

        // swipeDelete swipes row 0 and taps its delete. answer(false) declines the confirmation,
        // so the address stays.
        swipeDelete(list, 0);
        answer(false);
        assertNotNull(server("addresses", "address_id", "1"));
        swipeDelete(list, 0);
        answer(true);
        assertTrue(until(() -> str(R.string.common_delete_success).equals(toast())));
        assertNull(server("addresses", "address_id", "1"));
        // The trailing newline makes the check match the deleted consignee's whole name, not the
        // longer name that begins with it.
        assertFalse(rows(list).contains("小明\n"));
        assertTrue(rows(list).contains("小明妈妈"));
    }

    @Test
    public void aPickedAddressTakesTheOrder() {
        // Buy now starts on the default address. The address area opens the address list in
        // picking mode.
        GoodsDetailsActivity details = details(goods("13800000001"), 0);
        click(details.findViewById(R.id.tv_gd_buy));
        ShopBuyAtOnceAcitivity buy = (ShopBuyAtOnceAcitivity) follow(details);
        assertTrue(until(() -> text(buy, R.id.tv_icac_consignee).contains("小明")));
        click(buy.findViewById(R.id.rl_icac_choose_address));
        MyAddressActivity pick = (MyAddressActivity) follow(buy);
        ListView list = pick.findViewById(R.id.srl_address);
        assertTrue(until(() -> rows(list).contains("小明妈妈")));
        // In picking mode, a tapped row finishes the list with that address as its result instead
        // of opening the form.
        tapRow(list, 1);
        assertTrue(pick.isFinishing());
        returnResult(buy, pick);
        assertTrue(text(buy, R.id.tv_icac_consignee).contains("小明妈妈"));
        click(buy.findViewById(R.id.tv_sbao_sure));
        answer(true);
        assertTrue(until(buy::isFinishing));
        // The order placed afterwards stores the picked address, not the default one.
        JSONObject order = server("goods_orders", "order_sn", started(buy).getStringExtra("order_sn"));
        assertEquals("小明妈妈", order.optJSONObject("addressinfo").optString("consignee"));
    }

    // ---------------------------------------------------------------- search, goods details and buy now rules

    @Test
    public void aSearchWithoutMatchesSaysSoAndClearsTheLastRows() {
        // A search with no match toasts no_data and empties the list instead of keeping the rows
        // of the previous search.
        HealthProductsActivity goods = goods("13800000001");
        click(goods.findViewById(R.id.tv_base_top_more));
        GoodsListActivity search = (GoodsListActivity) follow(goods);
        ListView list = search.findViewById(R.id.lv_gl_goods_list);
        EditText keyword = search.findViewById(R.id.et_gl_key_word);
        keyword.setText("贴");
        click(search.findViewById(R.id.tv_gl_search));
        assertTrue(until(() -> rows(list).contains("艾灸贴")));
        keyword.setText("人参");
        click(search.findViewById(R.id.tv_gl_search));
        assertTrue(until(() -> str(R.string.no_data).equals(toast())));
        assertFalse(rows(list).contains("艾灸贴"));
    }

    @Test
    public void addingToTheCartAnswersStockGoneGoodsAndALoggedOutUser() {
        GoodsDetailsActivity details = details(goods("13800000001"), 3); // 护腰带, one in stock
        // The first add takes the one piece in stock. The second add is refused with understock
        // because the cart already holds that piece.
        click(details.findViewById(R.id.tv_gd_add));
        assertTrue(until(() -> str(R.string.add_su).equals(toast())));
        click(details.findViewById(R.id.tv_gd_add));
        assertTrue(until(() -> str(R.string.understock).equals(toast())));
        // Removing the goods from the server makes the next add fail with parameter_error.
        Backend.state().optJSONArray("goods").remove(3);
        click(details.findViewById(R.id.tv_gd_add));
        assertTrue(until(() -> str(R.string.parameter_error).equals(toast())));

        // With the user id cleared, adding to the cart sends the user to LoginActivity, while buy
        // now still opens its own screen.
        UserInfoUtils.saveUserInfo(app, "user_id", "");
        click(details.findViewById(R.id.tv_gd_add));
        assertEquals(LoginActivity.class.getName(), started(details).getComponent().getClassName());
        click(details.findViewById(R.id.tv_gd_buy));
        assertEquals(ShopBuyAtOnceAcitivity.class.getName(), started(details).getComponent().getClassName());
    }

    @Test
    public void buyNowKeepsAtLeastOneAndNeedsAnAddress() {
        // The second user has no address, so the buy screen shows the choose-address prompt in
        // place of the address block.
        GoodsDetailsActivity details = details(goods("13800000002"), 2);
        click(details.findViewById(R.id.tv_gd_buy));
        ShopBuyAtOnceAcitivity buy = (ShopBuyAtOnceAcitivity) follow(details);
        assertTrue(until(() -> buy.findViewById(R.id.tv_icac_choose_address).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, buy.findViewById(R.id.rl_icac_show_address).getVisibility());
        // Minus at a count of 1 is refused with a toast, and the count and total stay at one
        // piece, 59.00.
        click(buy.findViewById(R.id.img_sbao_reduce));
        assertEquals(str(R.string.buy_count_less), toast());
        assertEquals("1", text(buy, R.id.et_sbao_num));
        assertEquals("合计：¥59.00", text(buy, R.id.tv_sbao_total_money));
        // Confirming without an address stops before the server. A toast appears, the screen stays
        // open, and the order count stays at the five seeded orders.
        click(buy.findViewById(R.id.tv_sbao_sure));
        answer(true);
        assertEquals(str(R.string.choose_address), toast());
        assertFalse(buy.isFinishing());
        assertEquals(5, Backend.state().optJSONArray("goods_orders").length());
    }

    // ---------------------------------------------------------------- cart rules

    private ShopCarListActivity cartWithTwoRows() throws Exception {
        // A second cart row of one piece of goods 3 at 59.00 is added before the cart loads. The
        // total is 79.80 + 59.00 = 138.80, over three pieces.
        Backend.state().optJSONArray("cart").put(new JSONObject().put("shop_car_id", "2").put("user_id", "1").put("goods_id", "3").put("buy_num", "1"));
        HealthProductsActivity goods = goods("13800000001");
        click(goods.findViewById(R.id.img_hp_shopcar));
        ShopCarListActivity cart = (ShopCarListActivity) follow(goods);
        assertTrue(until(() -> text(cart, R.id.tv_scl_total_money).equals("合计：¥138.80")));
        return cart;
    }

    /**
     * Toggles the tick box of a cart row, counting rows by the list's child position.
     */
    private static void tick(ShopCarListActivity cart, int row) {
        click(child(cart.findViewById(R.id.lv_shop_car), row).findViewById(R.id.ck_iscl));
    }

    @Test
    public void cartTotalsFollowTheTicksAndTheCountDialog() throws Exception {
        ShopCarListActivity cart = cartWithTwoRows();
        CheckBox all = cart.findViewById(R.id.ck_scl);
        // Select all counts ticked pieces: 2 + 1 = 3.
        assertEquals("全选(3)", all.getText().toString());
        // Unticking row 0 leaves 59.00 and one piece and unchecks select all. Clicking select all
        // ticks both rows again.
        tick(cart, 0);
        assertEquals("合计：¥59.00", text(cart, R.id.tv_scl_total_money));
        assertEquals("全选(1)", all.getText().toString());
        assertFalse(all.isChecked());
        click(all);
        assertEquals("合计：¥138.80", text(cart, R.id.tv_scl_total_money));
        assertTrue(all.isChecked());

        // The count of row 1 opens a dialog. Plus and confirm send the new count to the server and
        // reprice: 79.80 + 2 × 59.00 = 197.80.
        TextView count = child(cart.findViewById(R.id.lv_shop_car), 1).findViewById(R.id.tv_iscl_count);
        click(count);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_dialog_add));
        click(dialog.findViewById(R.id.tv_dialog_choose_sure));
        assertTrue(until(() -> str(R.string.update_success).equals(toast())));
        assertEquals("2", count.getText().toString());
        assertEquals("合计：¥197.80", text(cart, R.id.tv_scl_total_money));
        assertEquals("2", server("cart", "shop_car_id", "2").optString("buy_num"));
        click(count);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_choose_num)).setText("51"); // 50 in stock
        // The server refuses a count above the stock, and the shown count and total keep the last
        // accepted values.
        click(dialog.findViewById(R.id.tv_dialog_choose_sure));
        assertTrue(until(() -> str(R.string.update_failed).equals(toast())));
        assertEquals("2", count.getText().toString());
        assertEquals("合计：¥197.80", text(cart, R.id.tv_scl_total_money));

        // Unticking everything makes the total 0.00. Paying with nothing ticked is then refused,
        // and no screen starts.
        click(all);
        assertEquals("合计：¥0.00", text(cart, R.id.tv_scl_total_money));
        click(cart.findViewById(R.id.tv_scl_pay));
        assertEquals(str(R.string.choose_pay_goods), toast());
        assertNull(started(cart));
    }

    @Test
    public void checkingOutSomeRowsLeavesTheRestWithTheirOwnTotal() throws Exception {
        ShopCarListActivity cart = cartWithTwoRows();
        // Unticking row 1 leaves only cart row 1 to check out, worth 79.80.
        tick(cart, 1);
        click(cart.findViewById(R.id.tv_scl_pay));
        ShopSureOrderActivity sure = (ShopSureOrderActivity) follow(cart);
        assertEquals("1", sure.getIntent().getStringExtra("shopCarIds"));
        assertEquals("合计：¥79.80", text(sure, R.id.tv_sso_total_money));
        assertTrue(until(() -> text(sure, R.id.tv_icac_consignee).contains("小明")));
        click(sure.findViewById(R.id.tv_sso_sure));
        answer(true);
        assertTrue(until(sure::isFinishing));
        ListView list = cart.findViewById(R.id.lv_shop_car);
        // After the order, the cart drops the bought row and recounts the rest: 59.00 and one
        // piece.
        assertTrue(until(() -> !rows(list).contains("艾灸贴")));
        assertTrue(rows(list).contains("足浴中药包"));
        assertEquals("合计：¥59.00", text(cart, R.id.tv_scl_total_money));
        assertEquals("全选(1)", text(cart, R.id.ck_scl));
    }

    @Test
    public void aSwipedCartRowLeavesTheCartAndTheTotal() throws Exception {
        ShopCarListActivity cart = cartWithTwoRows();
        ListView list = cart.findViewById(R.id.lv_shop_car);
        // Swiping row 0 deletes cart row 1 on the server with no confirmation step, and the totals
        // fall to the remaining row.
        swipeDelete(list, 0);
        assertTrue(until(() -> str(R.string.del_success).equals(toast())));
        assertNull(server("cart", "shop_car_id", "1"));
        assertFalse(rows(list).contains("艾灸贴"));
        assertEquals("合计：¥59.00", text(cart, R.id.tv_scl_total_money));
        assertEquals("全选(1)", text(cart, R.id.ck_scl));
    }

    @Test
    public void twoRowsSwipedAwayBeforeTheServerAnswersBothLeave() throws Exception {
        ShopCarListActivity cart = cartWithTwoRows();
        ListView list = cart.findViewById(R.id.lv_shop_car);
        synchronized (Backend.class) { // the server takes the first delete, then the second, once both are sent
            swipeDelete(list, 0);
            // until with a condition that never holds only spends 300 ms, so the first delete is
            // sent before the second swipe.
            until(() -> false, 300);
            // Index 1 still points at the second row, because the first delete has no answer yet
            // and its row is still listed.
            swipeDelete(list, 1);
        }
        // Once the lock is released both answers arrive. Both rows must leave and the total must
        // reach 0.00.
        assertTrue(until(() -> !rows(list).contains("艾灸贴") && !rows(list).contains("足浴中药包")));
        assertEquals(0, Backend.state().optJSONArray("cart").length());
        assertEquals("合计：¥0.00", text(cart, R.id.tv_scl_total_money));
    }

    @Test
    public void aCartOpenedForOneGoodsCountsItOnceAfterARefresh() throws Exception {
        // Cart row 2 is added. The cart then opens with goods_id 3, which counts only that row:
        // 59.00.
        Backend.state().optJSONArray("cart").put(new JSONObject().put("shop_car_id", "2").put("user_id", "1").put("goods_id", "3").put("buy_num", "1"));
        UserInfoUtils.saveUserInfo(app, "user_id", "1");
        ShopCarListActivity cart = open(ShopCarListActivity.class, new Intent().putExtra("goods_id", "3"));
        ListView list = cart.findViewById(R.id.lv_shop_car);
        assertTrue(until(() -> list.getAdapter() != null));
        assertEquals("合计：¥59.00", text(cart, R.id.tv_scl_total_money));
        Object shown = list.getAdapter();
        // The refresh broadcast reloads the cart and sets a new adapter. The total must stay 59.00
        // and not count goods 3 twice.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh"));
        assertTrue(until(() -> list.getAdapter() != shown));
        assertEquals("合计：¥59.00", text(cart, R.id.tv_scl_total_money));
    }

    // ---------------------------------------------------------------- goods pay rules

    /** The pay screen of an order, opened for the logged-in user of tel once the account has loaded. */
    private GoodsPayActivity pay(String tel, String sn, String total) {
        // Logs in first, then opens the pay screen directly with an order number, total and goods
        // name. The wait ends when the balance text carries its unit, meaning the account has
        // loaded.
        home(tel);
        GoodsPayActivity pay = open(GoodsPayActivity.class,
                new Intent().putExtra("order_sn", sn).putExtra("total", total).putExtra("goods_name", "足浴中药包"));
        assertTrue(until(() -> text(pay, R.id.tv_pay_balance).contains("元")));
        return pay;
    }

    @Test
    public void anAccountThatFailedToLoadOffersNoPointsAndNoBalance() {
        home("13800000001");
        // Stopping the backend after login makes the account request fail, so the pay screen falls
        // back to a 0.00 balance and zero points.
        Backend.stop();
        GoodsPayActivity pay = open(GoodsPayActivity.class,
                new Intent().putExtra("order_sn", "20250502000001").putExtra("total", "79.80").putExtra("goods_name", "艾灸贴"));
        assertTrue(until(() -> text(pay, R.id.tv_pay_balance).contains("0.00")));
        // The points line is compared as the plain text of the formatted resource after reading it
        // as HTML.
        assertEquals(android.text.Html.fromHtml(str(R.string.format_pay_integral, "0")).toString(), text(pay, R.id.tv_pay_integral));
    }

    @Test
    public void payRefusesMissingPointsBalanceMethodAndAnOrderNoLongerUnpaid() throws Exception {
        // An unpaid order for the second user, who has neither points nor a balance.
        Backend.state().optJSONArray("goods_orders").put(new JSONObject().put("order_id", "9").put("order_sn", "20250502000009")
                .put("user_id", "2").put("order_state", "1").put("order_amount", "59.00").put("goods_count", "1"));
        GoodsPayActivity pay = pay("13800000002", "20250502000009", "59.00");
        // Points and balance are each refused with a toast, and the balance box stays unticked.
        // Paying with no method chosen is refused too.
        click(pay.findViewById(R.id.et_pay_integral));
        assertEquals(str(R.string.integral_no), toast());
        CheckBox balance = pay.findViewById(R.id.cb_balance);
        click(balance);
        assertEquals(str(R.string.hint_balance_no), toast());
        assertFalse(balance.isChecked());
        click(pay.findViewById(R.id.tv_pay));
        assertEquals(str(R.string.select_pay_way), toast());

        // Backend.paid marks the order paid outside the app. The next pay request finds the order
        // no longer unpaid, and the screen stays open.
        Backend.paid("20250502000009");
        click(pay.findViewById(R.id.ll_pay_wechat));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> str(R.string.pay_state_no).equals(toast())));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void whatPointsAndBalanceLeaveGoesToWeChatOrAlipayWhichTakesThemOncePaid() throws Exception {
        // The first user's balance is cut to 50.00 before the pay screen loads it.
        user1().put("user_fees", "50.00");
        GoodsPayActivity pay = pay("13800000001", "20250502000001", "79.80");
        click(pay.findViewById(R.id.cb_balance));
        click(pay.findViewById(R.id.cb_integral));
        // Index 1 of the points dialog is 1000 points, or 1.00 off, so 79.80 − 1.00 = 78.80; the
        // ticked 50.00 balance covers part of the rest.
        click(pay.findViewById(R.id.et_pay_integral));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_car_color)).performItemClick(null, 1, 1);
        assertEquals("¥78.80", text(pay, R.id.tv_pay_fact));
        click(pay.findViewById(R.id.ll_pay_wechat));
        // Clearing the recorded request first lets the wait notice the new one. The WeChat request
        // carries the order number as its prepay id.
        WXAPIFactory.lastRequest = null;
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> WXAPIFactory.lastRequest != null));
        assertEquals("20250502000001", ((PayReq) WXAPIFactory.lastRequest).prepayId);
        assertEquals("0.01", ((PayReq) WXAPIFactory.lastRequest).extData);
        // follow opens the WeChat result screen, which answers with the default error code. The
        // pay screen treats that as a cancel and stays open.
        follow(pay);
        assertTrue(until(() -> str(R.string.wx_pay_cancel).equals(toast())));
        assertFalse(pay.isFinishing());

        // The Alipay order info names the order number. Without a success, the order stays unpaid
        // and the points and balance are untouched.
        click(pay.findViewById(R.id.ll_pay_alipay));
        PayTask.lastOrderInfo = null;
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> PayTask.lastOrderInfo != null));
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=\"20250502000001\"") && PayTask.lastOrderInfo.contains("total_fee=\"0.01\""));
        pass(100);
        assertFalse(pay.isFinishing());
        assertEquals("1", server("goods_orders", "order_id", "1").optString("order_state"));
        assertEquals("4000", user1().optString("use_score"));
        assertEquals("50.00", user1().optString("user_fees"));

        click(pay.findViewById(R.id.ll_pay_wechat));
        // ERR_OK makes the next WeChat result a success, which finishes the pay screen.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_OK;
        WXAPIFactory.lastRequest = null;
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(() -> WXAPIFactory.lastRequest != null));
        follow(pay);
        assertTrue(until(pay::isFinishing));
        assertTrue(Backend.paid("20250502000001")); // the outside pay service's report
        // Only after the report does the order reach state 2 with the points and balance taken:
        // 4000 − 1000 = 3000 and 50.00 − 50.00 = 0.00.
        assertEquals("2", server("goods_orders", "order_id", "1").optString("order_state"));
        assertEquals("3000", user1().optString("use_score"));
        assertEquals("0.00", user1().optString("user_fees"));
    }

    // ---------------------------------------------------------------- goods order rules

    @Test
    public void orderRowsOfferTheActionsOfTheirStateAndShowWhatTheyDid() {
        // The unpaid row's buttons are read in order from its button strip: cancel, delete, then
        // pay.
        GoodsOrderListActivity orders = (GoodsOrderListActivity) mine("13800000001", R.id.tv_my_goods_order);
        ListView unpaid = orders.waitPayFragment.getView().findViewById(R.id.lv_goods_order);
        assertTrue(until(() -> button(unpaid, str(R.string.cancel_order)) != null));
        assertEquals("取消订单\n删除订单\n去付款\n", texts(child(unpaid, 0).findViewById(R.id.ll_icod)));
        // Cancelling asks first. A no keeps state 1; a yes sets state 3 and the row leaves the
        // unpaid tab.
        click(button(unpaid, str(R.string.cancel_order)));
        answer(false);
        assertEquals("1", server("goods_orders", "order_id", "1").optString("order_state"));
        click(button(unpaid, str(R.string.cancel_order)));
        answer(true);
        assertTrue(until(() -> str(R.string.cance_success).equals(toast())));
        assertEquals("3", server("goods_orders", "order_id", "1").optString("order_state"));
        assertFalse(rows(unpaid).contains("20250502000001"));

        ListView all = orders.allFragment.getView().findViewById(R.id.lv_goods_order);
        // Child 1 of the all tab is the shipped order, which has only a confirm receipt button.
        // After confirming, it reads as received and offers only delete.
        View shipped = child(all, 1);
        assertEquals("确认收货\n", texts(shipped.findViewById(R.id.ll_icod)));
        click(button((ViewGroup) shipped, str(R.string.sure_receive)));
        answer(true);
        assertTrue(until(() -> str(R.string.sure_success).equals(toast())));
        assertEquals("5", server("goods_orders", "order_id", "4").optString("order_state"));
        assertTrue(until(() -> texts(child(all, 1)).contains(str(R.string.already_accept) + "\n")));
        assertEquals("删除订单\n", texts(child(all, 1).findViewById(R.id.ll_icod)));
        // Deleting child 0, the fifth order, only flags it as deleted on the server, and the list
        // drops it.
        click(button((ViewGroup) child(all, 0), str(R.string.del_order)));
        answer(true);
        assertTrue(until(() -> str(R.string.del_success).equals(toast())));
        assertTrue(server("goods_orders", "order_id", "5").optBoolean("deleted"));
        assertFalse(rows(all).contains("20250502000005"));
    }

    @Test
    public void anUnpaidOrderWithoutGoodsLinesStillGoesToPay() throws Exception {
        // Empties the goods lines of order 1, so the test shows that neither the list's pay button
        // nor the details' first button depends on them.
        server("goods_orders", "order_id", "1").put("ordergoodslist", new JSONArray());
        GoodsOrderListActivity orders = (GoodsOrderListActivity) mine("13800000001", R.id.tv_my_goods_order);
        ListView unpaid = orders.waitPayFragment.getView().findViewById(R.id.lv_goods_order);
        assertTrue(until(() -> button(unpaid, str(R.string.go_pay_order)) != null));
        click(button(unpaid, str(R.string.go_pay_order)));
        assertEquals("20250502000001", started(orders).getStringExtra("order_sn"));
        tapRow(unpaid, 0);
        GoodsOrderDetailsActivity details = (GoodsOrderDetailsActivity) follow(orders);
        TextView first = details.findViewById(R.id.tv_icod_first);
        assertTrue(until(() -> str(R.string.go_pay_order).equals(first.getText().toString())));
        click(first);
        assertEquals("20250502000001", started(details).getStringExtra("order_sn"));
    }

    @Test
    public void comingBackToTheOrdersAfterPageTwoShowsNoOrderTwice() throws Exception {
        // Thirty cancelled orders with higher numbers list first and fill page one, which pushes
        // the earlier orders to page two.
        for (int i = 10; i < 40; i++) {
            Backend.state().optJSONArray("goods_orders").put(new JSONObject().put("order_id", "" + i).put("order_sn", "202505020000" + i)
                    .put("user_id", "1").put("order_state", "3").put("order_amount", "59.00").put("goods_count", "1"));
        }
        click(home("13800000001").findViewById(R.id.rb_main_user));
        click(home.findViewById(R.id.tv_my_goods_order));
        // The order list is built through an ActivityController from the intent the main screen
        // started, so the test can pause and resume it later.
        ActivityController<GoodsOrderListActivity> c = Robolectric.buildActivity(GoodsOrderListActivity.class, started(home)).setup();
        ListView all = c.get().allFragment.getView().findViewById(R.id.lv_goods_order);
        assertTrue(until(() -> all.getFooterViewsCount() == 1));
        // stopAtEnd scrolls the all tab to its end, which loads page two with the first order.
        stopAtEnd(c.get().allFragment, all);
        assertTrue(until(() -> rows(all).contains("20250502000001")));
        // Pausing and resuming reloads the list. The wait ends when the order is gone or listed
        // twice, and the assert requires gone: the reload restarts from page one instead of
        // appending.
        c.pause().resume();
        assertTrue(until(() -> !rows(all).contains("20250502000001") || rows(all).indexOf("20250502000001") != rows(all).lastIndexOf("20250502000001")));
        assertFalse(rows(all).contains("20250502000001"));
    }

    @Test
    public void detailsPayAnOrderAndDeleteADoneOne() {
        GoodsOrderListActivity orders = (GoodsOrderListActivity) mine("13800000001", R.id.tv_my_goods_order);
        ListView all = orders.allFragment.getView().findViewById(R.id.lv_goods_order);
        assertTrue(until(() -> rows(all).contains("20250502000001")));
        // Child 4 of the all tab is the first order, unpaid at 79.80.
        tapRow(all, 4);
        GoodsOrderDetailsActivity details = (GoodsOrderDetailsActivity) follow(orders);
        TextView first = details.findViewById(R.id.tv_icod_first);
        assertTrue(until(() -> str(R.string.go_pay_order).equals(first.getText().toString())));
        click(first);
        GoodsPayActivity pay = (GoodsPayActivity) follow(details);
        // is_info marks a pay screen that was opened from the order details.
        assertTrue(pay.getIntent().getBooleanExtra("is_info", false));
        assertTrue(until(() -> text(pay, R.id.tv_pay_balance).contains("200.00")));
        // The balance alone pays the whole 79.80, leaving 200.00 − 79.80 = 120.20. Given the
        // result, the details show the waiting-to-send state and hide the second button.
        click(pay.findViewById(R.id.cb_balance));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(until(pay::isFinishing));
        returnResult(details, pay);
        assertEquals(str(R.string.wait_send), first.getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.tv_icod_second).getVisibility());
        assertEquals("120.20", user1().optString("user_fees"));

        tapRow(all, 2); // 20250502000003, cancelled
        // Deleting a cancelled order from its details asks first, then finishes the screen and
        // flags the order as deleted on the server.
        GoodsOrderDetailsActivity done = (GoodsOrderDetailsActivity) follow(orders);
        TextView delete = done.findViewById(R.id.tv_icod_first);
        assertTrue(until(() -> str(R.string.del_order).equals(delete.getText().toString())));
        click(delete);
        answer(true);
        assertTrue(until(done::isFinishing));
        assertEquals(str(R.string.del_success), toast());
        assertTrue(server("goods_orders", "order_id", "3").optBoolean("deleted"));
    }
}
