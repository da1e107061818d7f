/*
 * Shows one on-site appointment order and lets the user act on it according to its state. The
 * order id arrives as the "orderId" intent extra. initValues and onLoad fetch the detail on a
 * worker thread, and the shared handler fills the views once it reports success. The action bar of
 * up to three text buttons is rebuilt by orderDoName whenever the state changes: after a server
 * update, after a delete, or when the pay, comment or complaint screen returns RESULT_OK. A tapped
 * button is matched by its visible text in orderDo, which either opens another screen or asks for
 * confirmation before calling the server.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.AppointOrderDetailsModel;
import com.albetia.microdoctor.model.ServiceItemInfoModel;
import com.albetia.microdoctor.model.ShopOrMasterInfoModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.HHModelUtils;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

/**
 * 现场预约订单
 * 
 */
public class AppointShopOrderDetailsActivity extends BaseDataActivity implements View.OnClickListener {
	private TextView shopNameTextView, shopAddressTextView;
	private TextView projectNameTextView, projectTimeTextView, projectDescTextView;
	private TextView projectOriginalPriceTextView, projectPresentPriceTextView;
	private TextView orderSnTextView, orderDateTextView, orderAddressTextView;
	private TextView consigneeTextView, telTextView, orderNumTextView;
	private TextView shouldPayTextView, realPayTextView;
	private TextView firstTextView, secondTextView, thirdTextView;
	private LinearLayout shopInfoLayout, projectInfoLayout;
	private LinearLayout orderDoLayout;
	/**
	 * Filled by the worker thread in getAppointOrderDetails and read on the main thread
	 * afterwards; it stays null until the first load has run, and every action below depends on
	 * it.
	 */
	private AppointOrderDetailsModel model;
	/**
	 * 获取详情
	 */
	private static final int GET_APPOINT_ORDER_DETAILS = 0x00;
	/**
	 * 修改订单状态
	 */
	private static final int UPDATE_ORDER_STATE = 0x01;
	/**
	 * 删除订单
	 */
	private static final int DELETE_ORDER = 0x02;
	/**
	 * 付款
	 */
	private static final int ORDER_GO_PAY = 0x03;
	/**
	 * 跳转评论
	 */
	private static final int ORDER_GO_COMMENT = 0x04;

	/**
	 * 跳转投诉
	 */
	private static final int ORDER_GO_COMPLAINT = 0x05;
	/**
	 * Created on the main thread, so every worker result is handled there and views can be touched
	 * safely; each message carries the request type in what, the server code in arg1 and, for
	 * state updates, the requested state in arg2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both dialogs are closed for every reply because load and delete use the activity's
			// own dialog while state updates use the TipUtils one.
			dismissProgressDialog();
			TipUtils.dismissProgressDialog();
			switch (msg.what) {
			case GET_APPOINT_ORDER_DETAILS:
				switch (msg.arg1) {
				// Code -1 is a failed request, 100 is success, and any other code is treated as an
				// empty result.
				case -1:
					onFirstLoadDataFailed();
					break;
				case 100:
					onFirstLoadSuccess();
					setAppointOrderDetailsValues();
					break;
				default:
					onFirstLoadNoData();
					break;
				}
				break;
			case UPDATE_ORDER_STATE:
				switch (msg.arg1) {
				case -1:
					TipUtils.showToast(context, R.string.net_error);
					break;
				case 100:
					// arg2 holds the state that was requested, so 4 (confirm service) and 6
					// (cancel) pick the matching toast.
					switch (msg.arg2) {
					case 4:
						TipUtils.showToast(context, R.string.sure_success);
						break;
					case 6:
						TipUtils.showToast(context, R.string.cance_success);
					default:
						break;
					}
					// The new state is stored locally and the buttons are redrawn from it without
					// reloading; for example, confirming moves the order to 4, which shows
					// comment, delete and possibly complaint.
					model.setState(msg.arg2 + "");
					orderDoName(model.getIs_complaint(), msg.arg2, orderDoLayout, firstTextView, secondTextView, thirdTextView);
					break;
				default:
					switch (msg.arg2) {
					case 4:
						TipUtils.showToast(context, R.string.sure_failed);
						break;
					case 6:
						TipUtils.showToast(context, R.string.cance_failed);
					default:
						break;
					}
					break;
				}
				break;

			case DELETE_ORDER:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.del_success);
					// The order no longer exists, so the screen is closed rather than refreshed.
					finish();
					break;
				default:
					showToast(R.string.del_failed);
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// All views come from one inflated layout that is handed to the base class container.
		View view = View.inflate(context, R.layout.activity_appoint_shop_order_details, null);
		shopNameTextView = getView(view, R.id.tv_shop_name);
		shopAddressTextView = getView(view, R.id.tv_shop_address);
		projectNameTextView = getView(view, R.id.tv_shop_project_name);
		projectTimeTextView = getView(view, R.id.tv_shop_project_time);
		projectDescTextView = getView(view, R.id.tv_shop_project_desc);
		projectPresentPriceTextView = getView(view, R.id.tv_shop_project_present_price);
		projectOriginalPriceTextView = getView(view, R.id.tv_shop_project_original_price);

		orderSnTextView = getView(view, R.id.tv_shop_order_sn);
		orderDateTextView = getView(view, R.id.tv_shop_order_date);
		orderAddressTextView = getView(view, R.id.tv_shop_order_address);

		consigneeTextView = getView(view, R.id.tv_shop_order_consignee);
		telTextView = getView(view, R.id.tv_shop_order_tel);
		orderNumTextView = getView(view, R.id.tv_shop_order_num);

		shouldPayTextView = getView(view, R.id.tv_shop_order_should_pay);
		realPayTextView = getView(view, R.id.tv_shop_order_real_pay);

		shopInfoLayout = getView(view, R.id.ll_shop_info);
		projectInfoLayout = getView(view, R.id.ll_shop_project_info);

		firstTextView = getView(view, R.id.tv_icod_first);
		secondTextView = getView(view, R.id.tv_icod_second);
		thirdTextView = getView(view, R.id.tv_icod_third);
		orderDoLayout = getView(view, R.id.ll_icod);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.order_details);
		// The first load happens here; onLoad repeats the same request when the base class asks
		// for a reload.
		getAppointOrderDetails();
	}

	@Override
	protected void initListeners() {
		firstTextView.setOnClickListener(this);
		secondTextView.setOnClickListener(this);
		thirdTextView.setOnClickListener(this);
		shopInfoLayout.setOnClickListener(this);
		projectInfoLayout.setOnClickListener(this);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getAppointOrderDetails();
	}

	/**
	 * 功能：获取订单详情
	 */
	private void getAppointOrderDetails() {
		// Read on the calling thread before the worker starts, then captured by the runnable.
		final String orderId = getIntent().getStringExtra("orderId");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManger.getAppointOrderDetails(orderId);
				int code = JsonParse.getResponceCode(result);
				// The model is assigned before the message is sent, so the handler's success
				// branch can read it; the code is taken from the same raw result.
				model = HHModelUtils.getModel("code", "result", AppointOrderDetailsModel.class, result, true);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = GET_APPOINT_ORDER_DETAILS;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * 功能:为控件设置值
	 */
	private void setAppointOrderDetailsValues() {
		// The shop block and the service item block are optional, so each is filled only when
		// present and otherwise keeps its layout text.
		ShopOrMasterInfoModel shopModel = model.getShopormasterinfo();
		if (shopModel != null) {
			shopNameTextView.setText(shopModel.getKey_name());
			shopAddressTextView.setText(shopModel.getKey_address());
		}
		ServiceItemInfoModel projectModel = model.getServiceiteminfo();
		if (projectModel != null) {
			projectNameTextView.setText(projectModel.getItem_name());
			String timerStr = String.format(getString(R.string.minute_format), projectModel.getService_time());
			projectTimeTextView.setText(timerStr);
			projectDescTextView.setText(projectModel.getItem_desc());
			String oprice = String.format(getString(R.string.original_price_format), projectModel.getOriginal_price());
			String presentPrice = String.format(getString(R.string.original_price_format), projectModel.getPresent_price());
			projectOriginalPriceTextView.setText(oprice);
			// setFlags replaces the paint's flags, which is why anti-aliasing is set again
			// together with the strike-through.
			projectOriginalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			projectPresentPriceTextView.setText(presentPrice);
		}

		// Each order line is built from a format resource and one model field before the texts are
		// applied.
		String orderSnStr = String.format(getString(R.string.order_sn_format), model.getOrder_sn());
		String orderDateStr = String.format(getString(R.string.order_date_format), model.getAdd_time());
		String orderAddressStr = String.format(getString(R.string.order_address_format), model.getAddress());
		String orderConsigneeStr = String.format(getString(R.string.order_consignee_format), model.getConsignee());
		String orderTelStr = String.format(getString(R.string.order_tel_format), model.getTelphone());
		String orderNumStr = String.format(getString(R.string.order_num_format), model.getBuy_num());
		String orderShouldPayStr = String.format(getString(R.string.order_should_pay_format), model.getTotal_fees());
		String orderRealPayStr = String.format(getString(R.string.order_real_pay_format), model.getAmount_paid());

		orderSnTextView.setText(orderSnStr);
		orderDateTextView.setText(orderDateStr);
		orderAddressTextView.setText(orderAddressStr);
		consigneeTextView.setText(orderConsigneeStr);
		telTextView.setText(orderTelStr);
		orderNumTextView.setText(orderNumStr);
		shouldPayTextView.setText(orderShouldPayStr);
		realPayTextView.setText(orderRealPayStr);

		// The state arrives as a string and is converted to an int to choose the buttons.
		orderDoName(model.getIs_complaint(), TurnsUtils.getInt(model.getState()), orderDoLayout, firstTextView, secondTextView, thirdTextView);
	}

	/**
	 * 设置控件内容并选择显示或隐藏
	 * 
	 * @param textView
	 * @param content
	 */
	private void setViewContentAndVisibility(TextView textView, String content) {
		textView.setText(content);
		if (TextUtils.isEmpty(content)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 功能：设置订单操作选项文字
	 * 
	 * @param orderState
	 */
	private void orderDoName(String is_complaint, int orderState, LinearLayout orderDoLayout, TextView firstTextView, TextView secondTextView,
			TextView thirdTextView) {
		String firstStr = "", secondStr = "", thirdStr = "";
		Log.i("wu", "orderState is ==" + orderState);
		switch (orderState) {
		case 1:
			firstStr = context.getString(R.string.order_go_pay);
			secondStr = context.getString(R.string.order_delete);
			thirdStr = context.getString(R.string.order_cancel);
			break;
		case 2:
			firstStr = "";
			secondStr = "";
			thirdStr = "";
			break;
		case 3:
			firstStr = context.getString(R.string.order_sure_service);
			secondStr = "";
			thirdStr = "";
			break;
		case 4:
			firstStr = context.getString(R.string.go_comment);
			secondStr = context.getString(R.string.order_delete);
			if (is_complaint.equals("0")) {
				thirdStr = getString(R.string.go_complaint);
			} else {
				thirdStr = "";
			}
			break;
		case 5:
			firstStr = context.getString(R.string.order_delete);
			secondStr = "";
			thirdStr = "";
			break;
		case 6:
			firstStr = context.getString(R.string.order_delete);
			secondStr = "";
			thirdStr = "";
			break;
		case 7:
			firstStr = context.getString(R.string.order_delete);
			secondStr = "";
			thirdStr = "";
			break;

		default:
			break;
		}

		Log.i("wu", "firstStr is ==" + firstStr);
		Log.i("wu", "secondStr is== " + secondStr);
		Log.i("wu", "thirdStr is == " + thirdStr);
		// When no label is set, as for state 2 or an unknown state, the whole bar is hidden;
		// otherwise each button is shown or hidden on its own.
		if (TextUtils.isEmpty(firstStr) && TextUtils.isEmpty(secondStr) && TextUtils.isEmpty(thirdStr)) {
			Log.i("wu", "zhixing yin cang ");
			orderDoLayout.setVisibility(View.GONE);
		} else {
			orderDoLayout.setVisibility(View.VISIBLE);
			setViewContentAndVisibility(firstTextView, firstStr);
			setViewContentAndVisibility(secondTextView, secondStr);
			setViewContentAndVisibility(thirdTextView, thirdStr);
		}
	}

	/**
	 * 功能:提示修改订单状态
	 * 
	 * @param view
	 */
	private void orderDo(View view) {
		TextView textView = (TextView) view;
		String text = textView.getText().toString().trim();
		int orderState = -1;
		String msg = "";
		if (text.equals(context.getString(R.string.cancel_order))) {// 取消订单
			msg = context.getString(R.string.sure_cancel_order);
			orderState = 6;
		} else if (text.equals(context.getString(R.string.order_sure_service))) {
			msg = context.getString(R.string.order_sure_service_hint);
			orderState = 4;
		} else if (text.equals(context.getString(R.string.del_order))) {
			msg = context.getString(R.string.common_delete_order_hint);
			// 8 is only a local marker for delete and is never sent as a state; the confirm
			// callback routes it to deleteOrder.
			orderState = 8;
		} else if (text.equals(context.getString(R.string.order_go_pay))) {
			// Payment, comment and complaint open other screens for a result, and onActivityResult
			// updates the buttons when they succeed.
			Intent intent = new Intent(context, OrderPayActivity.class);
			intent.putExtra("mark", 5);
			intent.putExtra("is_info", true);
			intent.putExtra("model", model);
			startActivityForResult(intent, ORDER_GO_PAY);
			return;
		} else if (text.equals(context.getString(R.string.go_comment))) {
			Intent intent = new Intent(context, CommAddActivity.class);
			intent.putExtra("id", model.getOrder_id());
			startActivityForResult(intent, ORDER_GO_COMMENT);
			return;
		} else if (text.equals(getString(R.string.go_complaint))) {
			Intent intent = new Intent(context, CommAddActivity.class);
			intent.putExtra("id", model.getOrder_id());
			intent.putExtra("is_complaint", true);
			intent.putExtra("type", model.getType());
			startActivityForResult(intent, ORDER_GO_COMPLAINT);
			return;
		}
		// Only cancel, confirm and delete reach this point; the first listener runs the request
		// after dismissing the dialog, and the second only dismisses it.
		if (!TextUtils.isEmpty(msg)) {
			final int orderStateType = orderState;
			DialogUtils.showOptionDialog(context, msg, new OnOptionDialogClickListener() {

				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
					if (orderStateType == 8) {
						deleteOrder();
					} else {
						updateAppointOrderState(orderStateType);
					}

				}
			}, new OnOptionDialogClickListener() {

				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
				}
			}, true);
		}
	}

	/**
	 * 功能：修改订单状态
	 * 
	 * @param orderState
	 */
	private void updateAppointOrderState(final int orderState) {
		// Read before the worker starts, so the model must already be loaded.
		final String orderId = model.getOrder_id();
		// The progress text matches the requested state, with a generic dialog for any other
		// value.
		switch (orderState) {
		case 4:
			TipUtils.showProgressDialog(context, R.string.common_suring);
			break;
		case 6:
			TipUtils.showProgressDialog(context, R.string.common_canceling);
			break;
		default:
			TipUtils.showProgressDialog(context);
			break;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManger.updateAppointOrderState(orderState + "", orderId);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = UPDATE_ORDER_STATE;
				// The requested state goes back in arg2 so the handler can store it and choose its
				// toast.
				msg.arg2 = orderState;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 功能：删除订单
	 */
	private void deleteOrder() {
		final String orderId = model.getOrder_id();

		// Uses the activity's dialog, which the handler closes along with the TipUtils one.
		showProgressDialog(R.string.deling_order);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The reply is reported as DELETE_ORDER, and success closes the screen.
				String result = UserDataManger.deleteAppointOrder("0", orderId);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = DELETE_ORDER;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("wu", "arg0 is ==" + requestCode);
		Log.i("wu", "agr1 is ==" + resultCode);
		// Results are applied locally without a reload. A payment moves the order to 2, which
		// hides the bar; a comment moves it to 5, leaving only delete; a complaint sets
		// is_complaint to "1" and redraws state 4, which drops the complaint button.
		if (resultCode == RESULT_OK) {
			if (requestCode == ORDER_GO_PAY) {
				Log.i("wu", "zhixing  is ==刷新");
				model.setState("2");
				orderDoName(model.getIs_complaint(), 2, orderDoLayout, firstTextView, secondTextView, thirdTextView);
			} else if (requestCode == ORDER_GO_COMMENT) {
				model.setState("5");
				orderDoName(model.getIs_complaint(), 5, orderDoLayout, firstTextView, secondTextView, thirdTextView);
			} else if (requestCode == ORDER_GO_COMPLAINT) {
				model.setIs_complaint("1");
				orderDoName(model.getIs_complaint(), 4, orderDoLayout, firstTextView, secondTextView, thirdTextView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_shop_info:
			// Both blocks are optional and the model is null until the detail has loaded.
			if (model == null || model.getShopormasterinfo() == null) {
				break;
			}
			intent = new Intent(context, ShopDetailsActivity.class);
			intent.putExtra("id", model.getShopormasterinfo().getKey_id());
			intent.putExtra("title", model.getShopormasterinfo().getKey_name());
			startActivity(intent);
			break;
		case R.id.ll_shop_project_info:
			if (model == null || model.getServiceiteminfo() == null) {
				break;
			}
			intent = new Intent(context, ServiceDetailsActivity.class);
			intent.putExtra("id", model.getServiceiteminfo().getItem_id());
			startActivity(intent);
			break;
		// The three action buttons share one handler because each is identified by its text, not
		// its id.
		case R.id.tv_icod_third:
		case R.id.tv_icod_second:
		case R.id.tv_icod_first:
			orderDo(v);
			break;
		}
	}
}
