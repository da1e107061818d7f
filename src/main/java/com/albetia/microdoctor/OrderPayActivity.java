/*
 * Checkout screen that shows an order summary and total, lets the user apply a coupon and wallet
 * balance, then pays through the server and, for any remainder, WeChat Pay or Alipay. Startup
 * registers a broadcast receiver and fetches the wallet on a worker thread; its GET_DATA message
 * fills the summary and computes totals through setValueByIntent. Paying may first create the
 * order, whose order_sn is shared between worker threads and the handler, then confirms, calls
 * payOrder, and reads need_pay_amount from the PAY_BALANCE message. A zero remainder closes the
 * flow at once; otherwise the gateway result arrives as a handler message (Alipay) or a broadcast
 * (WeChat).
 */
package com.albetia.microdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.AppointOrderDetailsModel;
import com.albetia.microdoctor.model.MyAccountIntegralModel;
import com.albetia.microdoctor.model.MyOrderListModel;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.model.ServiceDetailsModel;
import com.albetia.microdoctor.model.ServiceItemInfoModel;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.microdoctor.model.ShopOrMasterInfoModel;
import com.albetia.microdoctor.tools.AlipayTools;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.sourceforge.simcpux.WXPayTools;

/**
 * 订单支付页面
 * 
 */
public class OrderPayActivity extends BaseDataActivity implements
		View.OnClickListener {
	/**
	 * Catches the pay_state_* broadcasts; it is registered in initValues for the success, cancel
	 * and failed actions.
	 */
	private PayReceiver receiver;
	private LinearLayout topLayout, couponLayout, wechatLayout, alipayLayout;
	private CheckBox couponBox, wechatBox, alipayBox, balanceBox;
	private TextView firstTextView, thirdTextView, nameTextView,
			serviceTextView, timeTextView, addressTextView, contactTextView,
			phoneTextView, feesTextView, couponTextView, balanceTextView,
			moneyTextView, factTextView, payTextView;
	/**
	 * Handler message codes for the four worker-thread results; each worker sets msg.what to one
	 * of these and handleMessage branches on it.
	 */
	private final int GET_DATA = 0, ADD_SHOP_ORDER = 1, ADD_VISIT_ORDER = 2,
			PAY_BALANCE = 3;
	/**
	 * 购买的服务信息
	 */
	private ServiceListModel serviceModel;
	/**
	 * Set only when mark is 3; getTotalMoney and addVisitOrder read it in place of serviceModel in
	 * that case.
	 */
	private ServiceDetailsModel serviceDetailsModel;
	/**
	 * Set only for marks 2 and 3; addVisitOrder reads its address id, so it must be filled before
	 * the pay button is used.
	 */
	private ReceiverAddressModel addressModel;
	/**
	 * 钱包中所有信息
	 */
	private MyAccountIntegralModel model;
	/**
	 * Only one of these two is filled: orderListModel for mark 4, orderDetailsModel for mark 5.
	 */
	private MyOrderListModel orderListModel;
	private AppointOrderDetailsModel orderDetailsModel;

	private int mark = 1;// 1线上线下服务 2首页上门服务 3服务详情上门服务 4我的订单 5预约订单详情
	/**
	 * 订单编号
	 */
	private String order_sn = "";
	/**
	 * 优惠卷id、优惠卷价格、用户余额、是否实付价格为零
	 */
	private String coupon_id = "", coupon_price = "0", user_fees = "0";
	/**
	 * True when the coupon alone, or coupon plus balance, covers the total; the pay button then
	 * skips the need for a payment method.
	 */
	private boolean is_zero = false;
	/**
	 * Filled just before a gateway payment as the product name sent to WeChat Pay or Alipay.
	 */
	private String service_name = "";

	@Override
	protected void initView() {
		// Builds the page's content view and caches each child; addViewToContainer places it in
		// the container that BaseDataActivity owns.
		View view = View.inflate(context, R.layout.activity_order_pay, null);
		topLayout = getView(view, R.id.ll_order_top);

		firstTextView = getView(view, R.id.tv_step_first);
		thirdTextView = getView(view, R.id.tv_step_third);

		nameTextView = getView(view, R.id.tv_order_name);
		serviceTextView = getView(view, R.id.tv_order_service);
		timeTextView = getView(view, R.id.tv_order_time);
		addressTextView = getView(view, R.id.tv_order_address);
		contactTextView = getView(view, R.id.tv_order_contact);
		phoneTextView = getView(view, R.id.tv_order_phone);
		feesTextView = getView(view, R.id.tv_order_traffic_fees);

		couponLayout = getView(view, R.id.ll_pay_coupon);
		couponTextView = getView(view, R.id.tv_pay_coupon);
		couponBox = getView(view, R.id.cb_coupon);
		balanceTextView = getView(view, R.id.tv_pay_balance);
		balanceBox = getView(view, R.id.cb_balance);
		wechatLayout = getView(view, R.id.ll_pay_wechat);
		wechatBox = getView(view, R.id.cb_wechat);
		alipayLayout = getView(view, R.id.ll_pay_alipay);
		alipayBox = getView(view, R.id.cb_alipay);

		moneyTextView = getView(view, R.id.tv_pay_money);
		factTextView = getView(view, R.id.tv_pay_fact);
		payTextView = getView(view, R.id.tv_pay);

		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		// The receiver must be registered before any WeChat payment starts, because the WeChat
		// result reaches this screen only as a broadcast.
		receiver = new PayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pay_state_success");
		filter.addAction("pay_state_cancel");
		filter.addAction("pay_state_failed");
		registerReceiver(receiver, filter);

		// Styles the step indicator: step one shows as finished in gray, the third step as current
		// in blue.
		firstTextView.setBackgroundResource(R.drawable.step_small);
		firstTextView.setText(R.string.step_first);
		firstTextView.setTextColor(getResources().getColor(
				R.color.common_gray_text));

		thirdTextView.setBackgroundResource(R.drawable.step_big);
		thirdTextView.setText(R.string.submit);
		thirdTextView.setTextColor(getResources().getColor(R.color.common_blue));
		// 根据标识符，第一个页面设置数据
		mark = getIntent().getIntExtra("mark", 1);
		// Marks 4 and 5 pay an order that already exists, so the step header is hidden and the
		// order model from the intent is kept for later pricing and payment.
		if (mark == 4 || mark == 5) {
			titleBaseTextView.setText(R.string.order_pay);
			topLayout.setVisibility(View.GONE);
			if (mark == 4) {// 我的订单
				orderListModel = (MyOrderListModel) getIntent()
						.getSerializableExtra("model");
			} else if (mark == 5) {// 预约订单详情
				orderDetailsModel = (AppointOrderDetailsModel) getIntent()
						.getSerializableExtra("model");
			}
		} else {// 线上线下服务、上门服务、上门服务详情
			titleBaseTextView.setText(R.string.visit_main_service);
		}
		// Only starts the wallet fetch; the summary and totals are filled once its GET_DATA
		// message reaches the handler.
		getPayInfo();
	}

	@Override
	protected void initListeners() {
		// couponLayout opens the coupon list, while couponBox and balanceBox only toggle whether a
		// coupon or the balance is counted in the total.
		couponLayout.setOnClickListener(this);
		couponBox.setOnClickListener(this);
		balanceBox.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		payTextView.setOnClickListener(this);
	}

	@Override
	protected void onLoad() {
		// Reloading repeats the wallet fetch, so GET_DATA runs again and setValueByIntent refills
		// the summary.
		super.onLoad();
		getPayInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pay_coupon:
			// The coupon list opens only when the wallet loaded and reports a coupon count other
			// than "0".
			if (model == null || model.isEmpty()) {
				TipUtils.showToast(context, R.string.hint_coupon_no);
				return;
			}
			if (model.getCoupon_count().equals("0")) {
				TipUtils.showToast(context, R.string.hint_coupon_no);
				return;
			}
			// Coupon type passed to the list: "1" for home-visit orders (marks 2 and 3, or an
			// existing order whose type is "1"), otherwise "0"; request code 0 is matched in
			// onActivityResult.
			Intent intent = new Intent(context, CouponListActivity.class);
			if (mark == 1) {
				intent.putExtra("type", "0");
			} else if (mark == 4) {// 我的订单
				if (orderListModel.getType().equals("1")) {// 上门
					intent.putExtra("type", "1");
				} else {
					intent.putExtra("type", "0");
				}
			} else if (mark == 5) {// 预约订单详情
				if (orderDetailsModel.getType().equals("1")) {// 上门
					intent.putExtra("type", "1");
				} else {
					intent.putExtra("type", "0");
				}
			} else {
				intent.putExtra("type", "1");
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.cb_balance:
			if (model == null || model.isEmpty()) {
				// The box has already flipped by the time the click arrives, so it is unchecked
				// again here when there is no balance to use.
				if (balanceBox.isChecked()) {
					balanceBox.setChecked(false);
				}
				TipUtils.showToast(context, R.string.hint_balance_no);
				return;
			}
			// Only the exact strings "0.00" and "0" count as an empty balance; any other value
			// lets the box stay checked.
			if (model.getUser_fees().equals("0.00")
					|| model.getUser_fees().equals("0")) {
				if (balanceBox.isChecked()) {
					balanceBox.setChecked(false);
				}
				TipUtils.showToast(context, R.string.hint_balance_no);
				return;
			}
			// isshow is false, so only is_zero is recomputed and the shown amounts stay as they
			// were.
			if (mark == 4 || mark == 5) {
				getPayMoney(false);
			} else {
				getTotalMoney(false);
			}
			break;
		case R.id.ll_pay_wechat:
			// WeChat and Alipay act as a radio pair: choosing one always clears the other.
			if (!wechatBox.isChecked()) {
				wechatBox.setChecked(true);
				alipayBox.setChecked(false);
			}
			break;
		case R.id.ll_pay_alipay:
			if (!alipayBox.isChecked()) {
				wechatBox.setChecked(false);
				alipayBox.setChecked(true);
			}
			break;
		case R.id.tv_pay:
			// A payment method is needed unless is_zero says coupon and balance cover the whole
			// total.
			if (!wechatBox.isChecked() && !alipayBox.isChecked() && !is_zero) {
				showToast(R.string.select_pay_way);
				return;
			}
			// Marks 1 to 3 create the order once, then reuse order_sn on later taps and go
			// straight to the confirm dialog; marks 4 and 5 already have an order and pay without
			// confirming.
			if (mark == 1) {
				if (TextUtils.isEmpty(order_sn)) {
					addShopOrder();
				} else {
					showPayDialog();
				}
			} else if (mark == 2 || mark == 3) {
				if (TextUtils.isEmpty(order_sn)) {
					addVisitOrder();
				} else {
					showPayDialog();
				}
			} else {
				payOrder();
			}
			break;
		case R.id.cb_coupon:
			if (model == null || model.isEmpty()) {
				if (couponBox.isChecked()) {
					couponBox.setChecked(false);
				}
				TipUtils.showToast(context, R.string.hint_coupon_no);
				return;
			}
			if (model.getCoupon_count().equals("0")) {
				if (couponBox.isChecked()) {
					couponBox.setChecked(false);
				}
				TipUtils.showToast(context, R.string.hint_coupon_no);
				return;
			}
			// A coupon must have been picked in the list first; checking the box with no coupon_id
			// is undone.
			if (TextUtils.isEmpty(coupon_id)) {
				if (couponBox.isChecked()) {
					couponBox.setChecked(false);
				}
				TipUtils.showToast(context, R.string.hint_coupon_select);
				return;
			}
			// isshow is true here, so the total and the amount to pay are redrawn with the coupon
			// counted or not counted.
			if (mark == 4 || mark == 5) {
				getPayMoney(true);
			} else {
				getTotalMoney(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the coupon list. Only the price, id and label change here; the totals
		// are redrawn when couponBox is clicked.
		if (resultCode == RESULT_OK && requestCode == 0) {
			coupon_price = data.getStringExtra("price");
			coupon_id = data.getStringExtra("id");
			couponTextView.setText(String.format(
					getString(R.string.format_coupon_use),
					data.getStringExtra("price")));
			couponTextView.setTextColor(context.getResources().getColor(
					R.color.common_red));
		}
	}

	/**
	 * 获取支付相关信息
	 */
	private void getPayInfo() {
		// Runs the wallet request off the main thread and hands the parsed model back through
		// GET_DATA.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				// Maps mark to the wallet query type: mark 1 gives 1, marks 2 and 3 give 2, and
				// for marks 4 and 5 an order type of "1" gives 2 and any other gives 1.
				int type = mark;
				if (mark == 3) {
					type = 2;
				} else if (mark == 4) {
					if (orderListModel.getType().equals("1")) {
						type = 2;
					} else {
						type = 1;
					}
				} else if (mark == 5) {
					if (orderDetailsModel.getType().equals("1")) {
						type = 2;
					} else {
						type = 1;
					}
				}
				String result = UserDataManger.getMyAccountAndIntegral(user_id,
						type + "");
				Log.i("xiao", "result==" + result);
				// The model field is written on this worker thread; the main thread reads it only
				// after the GET_DATA message below.
				model = ModelUtils.getModel("code", "result",
						MyAccountIntegralModel.class, result, true);
				handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}

	/**
	 * 第一步，线上线下服务前往支付，先添加订单
	 */
	private void addShopOrder() {
		showProgressDialog(R.string.order_add_wait);
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		final String shop_id = getIntent().getStringExtra("id");
		// serviceModel is set in setValueByIntent, so this needs GET_DATA to have run before the
		// pay button is tapped.
		final String item_id = serviceModel.getItem_id();
		final String time = getIntent().getStringExtra("time");
		final String buy_num = getIntent().getStringExtra("buy_num");
		final String contact = getIntent().getStringExtra("contact");
		final String phone = getIntent().getStringExtra("phone");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Code 100 means success, and only then is order_sn taken from the result object;
				// the code itself goes to the handler in arg1.
				String result = MainDataManager.addShopOrder(user_id, shop_id,
						item_id, buy_num, time, contact, phone);
				Log.i("xiao", "result==" + result);
				int code = JsonParse.getResponceCode(result);
				if (code == 100) {
					order_sn = JsonParse.getResult(result, "result",
							"order_sn", 1);
					Log.i("xiao", "order_sn==" + order_sn);
				}
				// The handler treats arg1 of -1 as a network error, 100 as success and any other
				// value as a failed order.
				Message msg = handler.obtainMessage();
				msg.what = ADD_SHOP_ORDER;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 第一步 上门服务，先添加订单
	 */
	private void addVisitOrder() {
		showProgressDialog(R.string.order_add_wait);
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		final String master_id = getIntent().getStringExtra("master_id");
		final String time = getIntent().getStringExtra("time");
		final String buy_num = getIntent().getStringExtra("buy_num");
		final String memo = getIntent().getStringExtra("memo");
		// The address and item ids come from models filled in setValueByIntent for marks 2 and 3.
		final String address_id = addressModel.getAddress_id();
		final String fees = getIntent().getStringExtra("fees");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String item_id;
				// Mark 2 has its item in a ServiceListModel and mark 3 in a ServiceDetailsModel.
				if (mark == 2) {
					item_id = serviceModel.getItem_id();
				} else {
					item_id = serviceDetailsModel.getItem_id();
				}
				String result = MainDataManager.addVisitOrder(user_id,
						master_id, item_id, buy_num, time, memo, address_id,
						fees);
				Log.i("xiao", "result==" + result);
				int code = JsonParse.getResponceCode(result);
				if (code == 100) {
					order_sn = JsonParse.getResult(result, "result",
							"order_sn", 1);
					Log.i("xiao", "order_sn==" + order_sn);
				}
				Message msg = handler.obtainMessage();
				msg.what = ADD_VISIT_ORDER;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 根据标识符设置值
	 * 
	 * @param mark
	 */
	private void setValueByIntent(int mark) {
		String name, service, time, address;
		String contact, phone, fees;
		// Mark 1 is an in-store booking: no address or traffic fee rows, while contact and phone
		// come from the intent extras.
		if (mark == 1) {
			addressTextView.setVisibility(View.GONE);
			feesTextView.setVisibility(View.GONE);
			name = String.format(getString(R.string.format_pay_shop_name),
					getIntent().getStringExtra("shop_name"));
			// Stores serviceModel in the field so addShopOrder and getTotalMoney can read it
			// later.
			serviceModel = (ServiceListModel) getIntent().getSerializableExtra(
					"model");
			service = String.format(
					getString(R.string.format_pay_service_name),
					serviceModel.getItem_name());
			time = String.format(getString(R.string.format_pay_appointment_time),
					getIntent().getStringExtra("time"));
			contact = String.format(getString(R.string.format_pay_contact),
					getIntent().getStringExtra("contact"));
			phone = String.format(getString(R.string.format_pay_phone),
					getIntent().getStringExtra("phone"));
			contactTextView.setText(Html.fromHtml(contact));
			phoneTextView.setText(Html.fromHtml(phone));
		} else {
			// Marks 2 and 3 differ only in the model class holding the service; the contact and
			// phone come from the address model rather than from intent extras.
			if (mark == 2) {
				name = String.format(getString(R.string.format_pay_master_name),
						getIntent().getStringExtra("master_name"));
				serviceModel = (ServiceListModel) getIntent()
						.getSerializableExtra("model");
				service = String.format(
						getString(R.string.format_pay_service_name),
						serviceModel.getItem_name());
				time = String.format(getString(R.string.format_pay_visit_time),
						getIntent().getStringExtra("time"));
				addressModel = (ReceiverAddressModel) getIntent()
						.getSerializableExtra("address_model");
				address = String.format(
						getString(R.string.format_pay_visit_address),
						addressModel.getAddress());
				contact = String.format(getString(R.string.format_pay_contact),
						addressModel.getConsignee());
				phone = String.format(getString(R.string.format_pay_phone),
						addressModel.getTel_phone());
				fees = String.format(getString(R.string.format_pay_fees),
						getIntent().getStringExtra("fees"));
				addressTextView.setText(Html.fromHtml(address));
				contactTextView.setText(Html.fromHtml(contact));
				phoneTextView.setText(Html.fromHtml(phone));
				feesTextView.setText(Html.fromHtml(fees));
			} else if (mark == 3) {
				name = String.format(getString(R.string.format_pay_master_name),
						getIntent().getStringExtra("master_name"));
				serviceDetailsModel = (ServiceDetailsModel) getIntent()
						.getSerializableExtra("model");
				service = String.format(
						getString(R.string.format_pay_service_name),
						serviceDetailsModel.getItem_name());
				time = String.format(getString(R.string.format_pay_visit_time),
						getIntent().getStringExtra("time"));
				addressModel = (ReceiverAddressModel) getIntent()
						.getSerializableExtra("address_model");
				address = String.format(
						getString(R.string.format_pay_visit_address),
						addressModel.getAddress());
				contact = String.format(getString(R.string.format_pay_contact),
						addressModel.getConsignee());
				phone = String.format(getString(R.string.format_pay_phone),
						addressModel.getTel_phone());
				fees = String.format(getString(R.string.format_pay_fees),
						getIntent().getStringExtra("fees"));
				addressTextView.setText(Html.fromHtml(address));
				contactTextView.setText(Html.fromHtml(contact));
				phoneTextView.setText(Html.fromHtml(phone));
				feesTextView.setText(Html.fromHtml(fees));
			} else {
				// Existing orders (marks 4 and 5) hide the address, contact and phone rows; the
				// traffic fee row stays only for home-visit orders, whose type is "1".
				addressTextView.setVisibility(View.GONE);
				contactTextView.setVisibility(View.GONE);
				phoneTextView.setVisibility(View.GONE);
				if (mark == 4) {
					if (orderListModel.getType().equals("1")) {// 上门
						name = String.format(
								getString(R.string.format_pay_master_name),
								orderListModel.getName());
						service = String.format(
								getString(R.string.format_pay_service_name),
								orderListModel.getItem_name());
						fees = String.format(
								getString(R.string.format_pay_fees),
								orderListModel.getTraffic_fees());
						feesTextView.setText(Html.fromHtml(fees));
						time = String.format(
								getString(R.string.format_pay_visit_time),
								orderListModel.getTime());
					} else {
						feesTextView.setVisibility(View.GONE);
						name = String.format(
								getString(R.string.format_pay_shop_name),
								orderListModel.getName());
						service = String.format(
								getString(R.string.format_pay_service_name),
								orderListModel.getItem_name());
						time = String.format(
								getString(R.string.format_pay_appointment_time),
								orderListModel.getTime());
					}
					// An existing order already has an order number, so the pay button goes
					// straight to payOrder with it.
					order_sn = orderListModel.getOrder_sn();
				} else {
					// Mark 5 reads the name and item from nested shop or master and service-item
					// models of the order details.
					ShopOrMasterInfoModel masterInfoModel = orderDetailsModel
							.getShopormasterinfo();
					if (orderDetailsModel.getType().equals("1")) {// 上门
						name = String.format(getString(R.string.format_pay_master_name),
								masterInfoModel.getKey_name());
						ServiceItemInfoModel serviceItemInfoModel = orderDetailsModel
								.getServiceiteminfo();
						service = String
								.format(getString(R.string.format_pay_service_name),
										serviceItemInfoModel.getItem_name());
						fees = String.format(
								getString(R.string.format_pay_fees),
								orderDetailsModel.getTraffic_fees());
						feesTextView.setText(Html.fromHtml(fees));
						time = String.format(
								getString(R.string.format_pay_visit_time),
								orderDetailsModel.getTime());
					} else {
						feesTextView.setVisibility(View.GONE);
						name = String.format(getString(R.string.format_pay_master_name),
								masterInfoModel.getKey_name());
						ServiceItemInfoModel serviceItemInfoModel = orderDetailsModel
								.getServiceiteminfo();
						service = String
								.format(getString(R.string.format_pay_service_name),
										serviceItemInfoModel.getItem_name());
						time = String.format(
								getString(R.string.format_pay_appointment_time),
								orderDetailsModel.getTime());
					}
					// Mark 5 also starts with a known order number and never creates a new order.
					order_sn = orderDetailsModel.getOrder_sn();
				}
			}
		}

		nameTextView.setText(Html.fromHtml(name));
		serviceTextView.setText(Html.fromHtml(service));
		timeTextView.setText(Html.fromHtml(time));
		// Draws the first total with whatever coupon and balance boxes are already checked.
		if (mark == 4 || mark == 5) {
			getPayMoney(true);
		} else {
			getTotalMoney(true);
		}
	}

	/**
	 * 获取已有订单需要支付的价格
	 * 
	 * @param isshow
	 */
	private void getPayMoney(boolean isshow) {
		// Works on the stored total of an existing order; a missing total string leaves total at
		// 0, which makes is_zero true.
		float total = 0, coupon_fees = 0, balance = 0, fact = 0;
		if (mark == 4) {
			if (!TextUtils.isEmpty(orderListModel.getTotal_fees())) {
				total = Float.valueOf(orderListModel.getTotal_fees());
			}
		} else {
			if (!TextUtils.isEmpty(orderDetailsModel.getTotal_fees())) {
				total = Float.valueOf(orderDetailsModel.getTotal_fees());
			}
		}
		if (couponBox.isChecked()) {
			coupon_fees = Float.valueOf(coupon_price);
		}
		if (balanceBox.isChecked()) {
			balance = Float.valueOf(user_fees);
		}
		// The shown amount is the total minus the coupon, floored at 0; balance only decides
		// is_zero. Example: total 100, coupon 20, balance 90 gives fact 80 and is_zero true; with
		// balance 50 it gives fact 80 and is_zero false.
		if (coupon_fees >= total) {
			fact = 0;
			is_zero = true;
		} else if (coupon_fees + balance >= total) {
			fact = total - coupon_fees;
			is_zero = true;
		} else {
			fact = total - coupon_fees;
			is_zero = false;
		}
		// When isshow is false only is_zero changes; both amounts are formatted with two decimals,
		// as in 12.5 showing as "12.50".
		if (isshow) {
			DecimalFormat df = new DecimalFormat("#0.00");
			moneyTextView.setText(String.format(
					getString(R.string.format_service_price),
					df.format(total)));
			factTextView.setText(String.format(
					getString(R.string.format_service_price), df.format(fact)));
		}
	}

	/**
	 * 获取总价
	 * 
	 * @param isshow
	 */
	private void getTotalMoney(boolean isshow) {
		// Computes the total for a new order as unit price times quantity plus traffic fee, then
		// applies the same coupon and balance rules as getPayMoney.
		float price_item;
		if (mark == 1 || mark == 2) {
			// The price strings are parsed with Float.valueOf, so an empty or non-numeric price
			// throws NumberFormatException.
			price_item = Float.valueOf(serviceModel.getPresent_price());
		} else {
			price_item = Float.valueOf(serviceDetailsModel.getPresent_price());
		}
		float num = 0, fees = 0, coupon_fees = 0, balance = 0, total = 0, fact = 0;
		if (!TextUtils.isEmpty(getIntent().getStringExtra("buy_num"))) {
			num = Float.valueOf(getIntent().getStringExtra("buy_num"));
		}
		// Mark 1 has no traffic fee; for marks 2 and 3 a missing fees extra counts as 0.
		if (mark != 1) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("fees"))) {
				fees = Float.valueOf(getIntent().getStringExtra("fees"));
			}
		}
		if (couponBox.isChecked()) {
			coupon_fees = Float.valueOf(coupon_price);
		}
		if (balanceBox.isChecked()) {
			balance = Float.valueOf(user_fees);
		}
		// Example: present price 30, buy_num 2 and fees 10 give total 70; a coupon of 20 then
		// shows 50 to pay.
		total = price_item * num + fees;
		if (coupon_fees >= total) {
			fact = 0;
			is_zero = true;
		} else if (coupon_fees + balance >= total) {
			fact = total - coupon_fees;
			is_zero = true;
		} else {
			fact = total - coupon_fees;
			is_zero = false;
		}
		if (isshow) {
			DecimalFormat df = new DecimalFormat("#0.00");
			moneyTextView.setText(String.format(
					getString(R.string.format_service_price),
					df.format(total)));
			factTextView.setText(String.format(
					getString(R.string.format_service_price), df.format(fact)));
		}
	}

	/**
	 * 支付订单
	 */
	private void payOrder() {
		// Sends the coupon and balance choice for order_sn; the server answers with the amount
		// still owed.
		showProgressDialog(R.string.pay_wait);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				// An empty coupon id is sent as "0" and written back into the field.
				if (TextUtils.isEmpty(coupon_id)) {
					coupon_id = "0";
				}
				// "1" asks the server to charge the wallet balance, "0" leaves it untouched.
				String is_balance = "0";
				if (balanceBox.isChecked()) {
					is_balance = "1";
				}
				String result = MainDataManager.payOrder(user_id, coupon_id,
						is_balance, order_sn);
				Log.i("xiao", "result==" + result);
				// need_pay_amount is read only on code 100; on any other code money stays "0" and
				// the handler acts on the code alone.
				int code = JsonParse.getResponceCode(result);
				String money = "0";
				if (code == 100) {
					money = JsonParse
							.getResult(result, "result",
									"need_pay_amount", 1);
				}
				Message msg = handler.obtainMessage();
				msg.what = PAY_BALANCE;
				msg.arg1 = code;
				msg.obj = money;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 显示支付对话框
	 */
	private void showPayDialog() {
		// Asks the user to confirm before payOrder runs; the cancel option only closes the dialog.
		DialogUtils.showOptionDialog(context,
				getString(R.string.pay_check),
				new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						payOrder();
						dialog.dismiss();
					}
				}, new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				}, true);
	}

	/**
	 * Runs on the main thread and receives results from every worker thread plus Alipay results
	 * posted by AlipayTools; because the switch below has AlipayTools.SDK_PAY_FLAG as a case
	 * label, it must differ from the four codes above.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including GET_DATA, which shows no progress dialog.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DATA:
				// The wallet data is shown before setValueByIntent runs; an empty wallet shows
				// zero coupons and a "0.00" balance, and user_fees keeps "0".
				onFirstLoadSuccess();
				if (model == null || model.isEmpty()) {
					couponTextView.setText(String.format(
							getString(R.string.format_pay_coupon), "0"));
					balanceTextView.setText(String.format(
							getString(R.string.format_pay_balance), "0.00"));
				} else {
					couponTextView.setText(String.format(
							getString(R.string.format_pay_coupon),
							model.getCoupon_count()));
					balanceTextView.setText(String.format(
							getString(R.string.format_pay_balance),
							model.getUser_fees()));
					user_fees = model.getUser_fees();
				}
				// 设置第一个页面的值
				setValueByIntent(mark);
				break;
			case ADD_SHOP_ORDER:
				int shop_order = msg.arg1;
				// For created orders, 100 moves on to the confirm dialog, which then calls
				// payOrder.
				if (shop_order == -1) {
					showToast(R.string.net_error);
				} else if (shop_order == 100) {
					showPayDialog();
				} else {
					showToast(R.string.order_failed);
				}
				break;
			case ADD_VISIT_ORDER:
				int visit_order = msg.arg1;
				if (visit_order == -1) {
					showToast(R.string.net_error);
				} else if (visit_order == 100) {
					showPayDialog();
				} else {
					showToast(R.string.order_failed);
				}
				break;
			case PAY_BALANCE:
				int code = msg.arg1;
				switch (code) {
				case 100:
					String money = (String) msg.obj;
					// Only the exact strings "0" or "0.00" count as fully paid by coupon and
					// balance, and the flow ends without any gateway.
					if (money.equals("0") || money.equals("0.00")) {
						if (getIntent().getBooleanExtra("is_info", false)) {// 从订单详情跳转过来的
							Intent intent = new Intent();
							intent.putExtra("is_su", true);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// Closes the screens that led here: for marks 1 and 2 with more than
							// three alive activities, it finishes entries size-3 and size-2 of the
							// list (for example indices 2 and 3 of five), never the last entry.
							ArrayList<Activity> list = ActivityUtils
									.getInstance().getAliveActivity();
							if (mark == 1) {
								if (list.size() > 3) {
									for (int i = list.size() - 3; i < list
											.size() - 1; i++) {
										Activity activity = list.get(i);
										activity.finish();
									}
								}
							} else if (mark == 2) {
								if (list.size() > 3) {
									for (int i = list.size() - 3; i < list
											.size() - 1; i++) {
										Activity activity = list.get(i);
										activity.finish();
									}
								}
							} else if (mark == 3) {
								// Mark 3 came through one more screen, so with more than four
								// alive activities it finishes entries size-4 through size-2;
								// marks 4 and 5 close only this screen.
								if (list.size() > 4) {
									for (int i = list.size() - 4; i < list
											.size() - 1; i++) {
										Activity activity = list.get(i);
										activity.finish();
									}
								}
							}
						}
						finish();
						return;
					}
					// A remainder is left: the dialog states the amount and, if confirmed, opens
					// the gateway chosen by the radio pair.
					String hint = String.format(
							getString(R.string.format_pay_yet), money);
					DialogUtils.showOptionDialog(context, hint,
							new OnOptionDialogClickListener() {

								@Override
								public void onClick(Dialog dialog, View view) {
									dialog.dismiss();
									// Picks the product name from whichever model this mark
									// filled.
									if (mark == 1 || mark == 2) {
										service_name = serviceModel
												.getItem_name();
									} else if (mark == 3) {
										service_name = serviceDetailsModel
												.getItem_name();
									} else if (mark == 4) {
										service_name = orderListModel
												.getItem_name();
									} else {
										service_name = orderDetailsModel
												.getServiceiteminfo()
												.getItem_name();
									}
									// Alipay is used whenever WeChat is not checked; its result
									// comes back to this handler as SDK_PAY_FLAG, while WeChat
									// reports through PayReceiver broadcasts.
									if (wechatBox.isChecked()) {
										WXPayTools.getInstance(context).pay(
												context, order_sn, "0.01",
												service_name);
									} else {
										AlipayTools.pay(OrderPayActivity.this,
												handler, service_name,
												service_name, "0.01", order_sn);
									}
								}
							}, new OnOptionDialogClickListener() {

								@Override
								public void onClick(Dialog dialog, View view) {
									dialog.dismiss();
								}
							}, true);
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				// Codes 103 and 104 have their own messages, -1 means a network error, and any
				// other non-100 code shows a general payment failure.
				case 103:
					showToast(R.string.pay_state_no);
					break;
				case 104:
					showToast(R.string.pay_state_no_user);
					break;
				default:
					showToast(R.string.pay_fa);
					break;
				}
				break;
			case AlipayTools.SDK_PAY_FLAG:
				// 支付宝支付结果
				String result = (String) msg.obj;
				Log.i("xiao", "result==" + AlipayTools.isSuccess(result));
				// On Alipay success the same screen-closing rules as a fully covered payment
				// apply; a failed or cancelled Alipay result leaves the screen open with no
				// message.
				if (AlipayTools.isSuccess(result)) {
					if (getIntent().getBooleanExtra("is_info", false)) {// 从订单详情跳转过来的
						Intent intent = new Intent();
						intent.putExtra("is_su", true);
						setResult(RESULT_OK, intent);
					} else {
						ArrayList<Activity> list = ActivityUtils.getInstance()
								.getAliveActivity();
						if (mark == 1) {
							if (list.size() > 3) {
								for (int i = list.size() - 3; i < list.size() - 1; i++) {
									Activity activity = list.get(i);
									activity.finish();
								}
							}
						} else if (mark == 2) {
							if (list.size() > 3) {
								for (int i = list.size() - 3; i < list.size() - 1; i++) {
									Activity activity = list.get(i);
									activity.finish();
								}
							}
						} else if (mark == 3) {
							if (list.size() > 4) {
								for (int i = list.size() - 4; i < list.size() - 1; i++) {
									Activity activity = list.get(i);
									activity.finish();
								}
							}
						}
					}
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 支付结果接收者
	 * 
	 */
	private class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// WeChat success closes the flow like a successful Alipay payment; cancel and failure
			// only show a toast and keep the screen open so the user can retry.
			if ("pay_state_success".equals(intent.getAction())) {
				if (getIntent().getBooleanExtra("is_info", false)) {// 从订单详情跳转过来的
					Intent data = new Intent();
					data.putExtra("is_su", true);
					OrderPayActivity.this.setResult(RESULT_OK, data);
					finish();
				} else {
					ArrayList<Activity> list = ActivityUtils.getInstance()
							.getAliveActivity();
					// Uses the same index ranges as the handler: marks 1 and 2 finish two earlier
					// entries, mark 3 finishes three.
					if (mark == 1) {
						if (list.size() > 3) {
							for (int i = list.size() - 3; i < list.size() - 1; i++) {
								Activity activity = list.get(i);
								activity.finish();
							}
						}
					} else if (mark == 2) {
						if (list.size() > 3) {
							for (int i = list.size() - 3; i < list.size() - 1; i++) {
								Activity activity = list.get(i);
								activity.finish();
							}
						}
					} else if (mark == 3) {
						if (list.size() > 4) {
							for (int i = list.size() - 4; i < list.size() - 1; i++) {
								Activity activity = list.get(i);
								activity.finish();
							}
						}
					}
				}
				finish();
			} else if ("pay_state_cancel".equals(intent.getAction())) {
				// Any action other than success or cancel, which with this filter means
				// pay_state_failed, shows the failure message.
				TipUtils.showToast(context, R.string.wx_pay_cancel);
			} else {
				TipUtils.showToast(context, R.string.wx_pay_fa);
			}
		}

	}
}
