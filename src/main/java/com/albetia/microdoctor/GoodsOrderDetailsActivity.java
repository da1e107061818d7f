/*
 * Shows one goods order's details and lets the user act on it. The order id from the launching
 * intent is fetched on a background thread and parsed into the shared model field, then a message
 * carrying the response code is posted to the handler. On the main thread the handler fills the
 * list header (number, time, state, address), the footer (memo, totals) and the goods list. The
 * footer's three text buttons get labels from the order state, and a click is dispatched by
 * matching the button's text. An action either opens the pay screen for a result, or asks for
 * confirmation and then sends a state change on another thread whose result returns through the
 * same handler.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.CommonGoodsInfoAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.AddressInfoModel;
import com.albetia.microdoctor.model.GoodsCommonModel;
import com.albetia.microdoctor.model.GoodsOrderDetailsModel;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.HHModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.util.List;

/**
 * 商品订单详情
 */
public class GoodsOrderDetailsActivity extends BaseDataActivity implements View.OnClickListener
{
	private TextView firstTextView, secondTextView, thirdTextView, orderStateTextView, orderTimeTextView, totalNumTextView;

	private TextView totalMoneyTextView, msgTextView, receiverTextView, addressTextView, telTextView, orderNumberTextView;

	private GoodsOrderDetailsModel model;

	private List<GoodsCommonModel> list;

	private CommonGoodsInfoAdapter adapter;

	/**
	 * Handler message kinds in what, plus ORDER_GO_PAY, which is only the request code used to
	 * start and recognise the pay screen.
	 */
	private static final int GET_ORDER_DETAILS = 0, UPDATE_ORDER_STATE = 1, ORDER_GO_PAY = 2;

	private ListView listView;

	private View headView, footerView;

	private AddressInfoModel addressModel;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 返回值处理
			dismissProgressDialog();
			TipUtils.dismissProgressDialog();
			switch (msg.what) {
			case GET_ORDER_DETAILS:
				// 处理获取数据返回值：-1 网络错误，100 成功
				switch (msg.arg1) {
				case -1:
					onFirstLoadDataFailed();
					break;
				case 100:
					onFirstLoadSuccess();
					setOrderDetailsValue();
					break;
				// Any other code, including server error codes, shows the empty state rather than
				// the network-error state.
				default:
					onFirstLoadNoData();
					break;
				}
				break;
			case UPDATE_ORDER_STATE:
				// 处理更新状态返回值：arg2 为 3 取消，4 确认收货，6 删除
				switch (msg.arg1) {
				case -1:
					TipUtils.showToast(context, R.string.net_error);
					break;
				case 100:
					switch (msg.arg2) {
					case 3:
						TipUtils.showToast(context, R.string.cance_success);
						break;
					case 4:
						TipUtils.showToast(context, R.string.sure_success);
						break;
					case 6:
						TipUtils.showToast(context, R.string.del_success);
						// Deleting closes the screen, but the state assignment and redraw below
						// still run before the activity goes away.
						finish();
						break;
					}
					// Only on code 100 is the local state set to the requested one in arg2, except
					// that a confirmed receipt (4) leaves the order received (5). The header and
					// buttons are then redrawn so the screen matches without reloading the order.
					model.setOrder_state(msg.arg2 == 4 ? "5" : msg.arg2 + "");
					setOrderHeadAndFooterValue();
					break;
				// Codes other than -1 and 100 show the failure toast for the requested action in
				// arg2 and leave the model's state unchanged.
				default:
					switch (msg.arg2) {
					case 3:
						TipUtils.showToast(context, R.string.cance_failed);
						break;
					case 4:
						TipUtils.showToast(context, R.string.sure_failed);
						break;
					case 6:
						TipUtils.showToast(context, R.string.del_failed);
						break;
					}
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// Header and footer are inflated separately because they are attached to the list in
		// initValues, so they scroll together with the goods rows.
		View view = View.inflate(context, R.layout.activity_order_details, null);
		listView = getView(view, R.id.lv_order_details);

		headView = View.inflate(context, R.layout.head_order_details, null);
		orderStateTextView = getView(headView, R.id.tv_hod_order_state);
		orderNumberTextView = getView(headView, R.id.tv_hod_order_number);
		orderTimeTextView = getView(headView, R.id.tv_hod_order_time);
		receiverTextView = getView(headView, R.id.tv_hod_receiver);
		telTextView = getView(headView, R.id.tv_hod_tel);
		addressTextView = getView(headView, R.id.tv_hod_address);

		footerView = View.inflate(context, R.layout.footer_order_details, null);
		msgTextView = getView(footerView, R.id.tv_fod_message);
		totalMoneyTextView = getView(footerView, R.id.tv_fod_total_money);
		totalNumTextView = getView(footerView, R.id.tv_fod_total_num);
		firstTextView = getView(footerView, R.id.tv_icod_first);
		secondTextView = getView(footerView, R.id.tv_icod_second);
		thirdTextView = getView(footerView, R.id.tv_icod_third);

		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.order_details);
		// Header and footer are added here, before setOrderDetailsValue sets the adapter; older
		// platform versions require that order.
		listView.addHeaderView(headView);
		listView.addFooterView(footerView);
		getOrderDetails();
	}

	@Override
	protected void initListeners() {
		firstTextView.setOnClickListener(this);
		secondTextView.setOnClickListener(this);
		thirdTextView.setOnClickListener(this);
	}

	private void getOrderDetails() {
		final String order_id = getIntent().getStringExtra("order_id");
		new Thread(new Runnable() {
			public void run() {
				String result = UserDataManger.getOrderDetails(order_id);
				// model is written on this worker thread and read on the main thread only after
				// the message below arrives, so it must be assigned before sendMessage.
				model = HHModelUtils.getModel("code", "result", GoodsOrderDetailsModel.class, result, true);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.what = GET_ORDER_DETAILS;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Maps a numeric state to up to three labels. For example, state 1 gives pay, delete and
	 * cancel for the first, second and third buttons, while states 3 and 5 both give delete alone.
	 * An unknown state leaves all three labels empty, so every button is hidden. orderDo compares
	 * these same labels, so the text doubles as the action key; the wait-to-send label of state 2
	 * matches no branch there, so clicking it does nothing.
	 */
	private void setButtonValue(int order_state, TextView oneTextView, TextView twoTextView, TextView threeTextView) {
		String one = "", two = "", three = "";
		switch (order_state) {
		case 1:
			one = context.getString(R.string.go_pay_order);
			two = context.getString(R.string.del_order);
			three = context.getString(R.string.cancel_order);
			break;
		case 2:
			one = context.getString(R.string.wait_send);
			two = "";
			three = "";
			break;
		case 3:
			one = context.getString(R.string.del_order);
			two = "";
			three = "";
			break;
		case 4:
			one = context.getString(R.string.sure_receive);
			two = "";
			three = "";
			break;
		case 5:
			one = context.getString(R.string.del_order);
			two = "";
			three = "";
			break;
		}
		// An empty label hides the button with GONE so the remaining buttons close the gap, and
		// the text is cleared so an old label cannot match in orderDo.
		if (!TextUtils.isEmpty(one)) {
			oneTextView.setVisibility(View.VISIBLE);
			oneTextView.setText(one);
		} else {
			oneTextView.setVisibility(View.GONE);
			oneTextView.setText(one);
		}
		if (!TextUtils.isEmpty(two)) {
			twoTextView.setVisibility(View.VISIBLE);
			twoTextView.setText(two);
		} else {
			twoTextView.setVisibility(View.GONE);
			twoTextView.setText(two);
		}
		if (!TextUtils.isEmpty(three)) {
			threeTextView.setVisibility(View.VISIBLE);
			threeTextView.setText(three);
		} else {
			threeTextView.setVisibility(View.GONE);
			threeTextView.setText(three);
		}
	}

	private void setOrderHeadAndFooterValue() {
		// Each header line fills a format string resource with one model value.
		String order_number = String.format(getString(R.string.soda_order_number), model.getOrder_sn());
		String order_time = String.format(getString(R.string.soda_order_time), model.getAdd_time());
		String order_state = String.format(getString(R.string.soda_order_state),
				CommonUtils.getOrderStateStr(context, model.getOrder_state()));
		orderNumberTextView.setText(order_number);
		orderTimeTextView.setText(order_time);
		orderStateTextView.setText(order_state);
		addressModel = model.getAddressinfo();
		// Without address info, the receiver, phone and address views keep whatever text they
		// already had.
		if (null != addressModel) {
			String receiver = String.format(getString(R.string.soda_receiver), addressModel.getConsignee());
			String address = String.format(getString(R.string.soda_address), addressModel.getAddress());
			telTextView.setText(addressModel.getTel_phone());
			receiverTextView.setText(receiver);
			addressTextView.setText(address);
		}
		String total_num = String.format(getString(R.string.total_num_format), model.getGoods_count());
		String total_money = String.format(getString(R.string.shop_car_total_price_format), model.getOrder_amount());
		msgTextView.setText(model.getMemo());
		totalNumTextView.setText(total_num);
		totalMoneyTextView.setText(total_money);
		// An empty state skips the parse and leaves the buttons as they were.
		if (!TextUtils.isEmpty(model.getOrder_state())) {
			setButtonValue(Integer.parseInt(model.getOrder_state()), firstTextView, secondTextView, thirdTextView);
		}
	}

	/**
	 * Header and footer are refreshed first. An adapter is created only when the goods list is
	 * non-null and non-empty.
	 */
	private void setOrderDetailsValue() {
		setOrderHeadAndFooterValue();
		list = model.getOrdergoodslist();
		if (null != list && list.size() != 0) {
			adapter = new CommonGoodsInfoAdapter(context, list);
			listView.setAdapter(adapter);
		}
	}

	private void orderDo(View v) {
		TextView textView = (TextView) v;
		// The trimmed text is compared with the same string resources setButtonValue used, so
		// changing a label resource changes both sides together.
		final String str = textView.getText().toString().trim();
		if (str.equals(context.getString(R.string.cancel_order))) {
			// 取消订单
			changeOrderState(context.getString(R.string.sure_cancel_order), 3);
		} else if (str.equals(context.getString(R.string.del_order))) {
			// 删除订单
			changeOrderState(context.getString(R.string.common_delete_order_hint), 6);
		} else if (str.equals(context.getString(R.string.go_pay_order))) {
			// 去付款
			Intent intent = new Intent(context, GoodsPayActivity.class);
			intent.putExtra("order_sn", model.getOrder_sn());
			intent.putExtra("total", model.getOrder_amount());
			// The first goods item's name stands for the whole order on the pay screen; an order
			// without goods items sends an empty name.
			intent.putExtra("goods_name", null != list && list.size() != 0 ? list.get(0).getGoods_name() : "");
			intent.putExtra("is_info", true);
			// Started for a result with ORDER_GO_PAY so onActivityResult can tell a finished
			// payment from other results.
			startActivityForResult(intent, ORDER_GO_PAY);

		} else if (str.equals(context.getString(R.string.sure_receive))) {
			// 确认收货
			changeOrderState(context.getString(R.string.common_sure_order_hint), 4);
		}
	}

	/**
	 * The confirm listener dismisses the dialog and then sends the update; the other listener only
	 * dismisses, so nothing is sent when the user backs out.
	 */
	private void changeOrderState(String message, final int order_state) {
		DialogUtils.showOptionDialog(context, message, new OnOptionDialogClickListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
				updateOrderState(order_state);
			}
		}, new OnOptionDialogClickListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		}, true);
	}

	/**
	 * The progress text depends on the requested state; any other state shows no progress dialog,
	 * but the request is still sent.
	 */
	private void updateOrderState(final int order_state) {
		switch (order_state) {
		case 3:
			TipUtils.showProgressDialog(context, R.string.cancing_order);
			break;
		case 4:
			TipUtils.showProgressDialog(context, R.string.suring_order);
			break;
		case 6:
			TipUtils.showProgressDialog(context, R.string.deling_order);
			break;
		}

		new Thread(new Runnable() {
			public void run() {
				// The state travels as its decimal string, e.g. 3 becomes "3".
				String result = UserDataManger.updateGoodsOrderState(model.getOrder_id(),
						order_state + "");
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				// arg2 carries the requested state so the handler can pick the matching toast and
				// set the local state.
				msg.arg2 = order_state;
				msg.what = UPDATE_ORDER_STATE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == ORDER_GO_PAY) {
			// 付款成功，订单变为待发货
			model.setOrder_state("2");
			// Only the buttons are redrawn, so after paying the footer shows the single
			// wait-to-send label.
			setButtonValue(Integer.parseInt(model.getOrder_state()), firstTextView, secondTextView, thirdTextView);
		}
	}

	@Override
	public void onClick(View v) {
		// 底部按钮，取消，删除，付款，确认收货
		switch (v.getId()) {
		// All three buttons share one path because the action comes from their text, not from
		// their id.
		case R.id.tv_icod_first:
		case R.id.tv_icod_second:
		case R.id.tv_icod_third:
			orderDo(v);
			break;
		}
	}

}
