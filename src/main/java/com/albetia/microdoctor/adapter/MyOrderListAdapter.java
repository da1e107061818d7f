/*
 * Binds each appointment order to a row showing its item, its status, time, address and name
 * labels that depend on its type, and its fee, plus up to three action labels whose text depends
 * on the order state. A tap on an action label is matched by its shown text against string
 * resources. Pay, comment and complaint open a screen at once; cancel, confirm and delete first
 * ask in a dialog, then run a background request. Results return through a Handler on the row's
 * listener, which shows a toast, updates or removes the list entry at the captured position and
 * refreshes the adapter. The mark given at construction decides whether a cancelled order stays in
 * the list or is removed.
 */
package com.albetia.microdoctor.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.CommAddActivity;
import com.albetia.microdoctor.OrderPayActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.MyOrderListModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.TipUtils;

import java.util.List;

/**
 * 我的预约的列表 listview 的适配器
 * 
 */
public class MyOrderListAdapter extends SimpleBaseAdapter<MyOrderListModel> {

	/**
	 * Zero, the default, keeps a cancelled order in the list with state "6"; any other value
	 * removes it from the list once the cancel request succeeds.
	 */
	private int mark = 0;// 根据标签在取消预约订单成功时，做出相关的操作

	public MyOrderListAdapter(Context context, List<MyOrderListModel> list) {
		super(context, list);
	}

	/**
	 * 带参数的构造方法
	 * 
	 * @param context
	 * @param list
	 * @param mark
	 *            根据标签在取消预约订单成功时，做出相关的操作
	 */
	public MyOrderListAdapter(Context context, List<MyOrderListModel> list, int mark) {
		super(context, list);
		this.mark = mark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in its tag, and recycled rows reuse
		// that holder. Every field below must therefore be set on each call, or a row would show
		// values left by an earlier position.
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_order_fragment, null);
			holder = new ViewHolder();
			holder.itemNameTextView = getViewByID(convertView, R.id.tv_mol_item_name);
			holder.stateTextView = getViewByID(convertView, R.id.tv_mol_state);
			holder.typeTextView = getViewByID(convertView, R.id.tv_mol_type);
			holder.timeTextView = getViewByID(convertView, R.id.tv_mol_time);
			holder.addressTextView = getViewByID(convertView, R.id.tv_mol_address);
			holder.nameTextView = getViewByID(convertView, R.id.tv_mol_name);
			holder.totalFeesTextView = getViewByID(convertView, R.id.tv_mol_total_fees);
			holder.firsTextView = getViewByID(convertView, R.id.tv_icod_first);
			holder.secondTextView = getViewByID(convertView, R.id.tv_icod_second);
			holder.thirdTextView = getViewByID(convertView, R.id.tv_icod_third);
			holder.orderDoLayout = getViewByID(convertView, R.id.ll_icod);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyOrderListModel model = list.get(position);
		holder.itemNameTextView.setText(model.getItem_name());
		// The state string is turned into an int by TurnsUtils. A result outside 1–7 matches no
		// case in orderDoName, so every label stays empty and both the status view and the action
		// row are hidden.
		orderDoName(model.getIs_complaint(), TurnsUtils.getInt(model.getState()), holder.stateTextView, holder.orderDoLayout,
				holder.firsTextView, holder.secondTextView, holder.thirdTextView);
		// Type "1" is treated as a home visit and gets the home-visit drawable and label prefixes;
		// every other type is shown as an in-store appointment.
		if (model.getType().equals("1")) {
			holder.typeTextView.setBackgroundResource(R.drawable.yushangmen);
			holder.timeTextView.setText(context.getString(R.string.shangmen_time) + model.getTime());
			holder.addressTextView.setText(context.getString(R.string.shangmen_address) + model.getAddress());
			holder.nameTextView.setText(context.getString(R.string.tui_na_shi) + model.getName());
		} else {
			holder.typeTextView.setBackgroundResource(R.drawable.yudaodian);
			holder.timeTextView.setText(context.getString(R.string.yuyue_time) + model.getTime());
			holder.addressTextView.setText(context.getString(R.string.dianpu_address) + model.getAddress());
			holder.nameTextView.setText(context.getString(R.string.dian_pu) + model.getName());
		}
		holder.totalFeesTextView.setText(model.getTotal_fees() + context.getString(R.string.yuan));
		// A fresh listener is made on each bind so that it captures this row's current position;
		// the three action labels share it and onClick tells them apart by view id.
		OnSingleClickListener listener = new OnSingleClickListener(position);
		holder.firsTextView.setOnClickListener(listener);
		holder.secondTextView.setOnClickListener(listener);
		holder.thirdTextView.setOnClickListener(listener);
		return convertView;
	}

	private static class ViewHolder {
		TextView itemNameTextView;
		TextView stateTextView;
		TextView typeTextView;
		TextView timeTextView;
		TextView addressTextView;
		TextView nameTextView;
		TextView totalFeesTextView;
		TextView firsTextView;
		TextView secondTextView;
		TextView thirdTextView;
		LinearLayout orderDoLayout;
	}

	/**
	 * 为view设置内容和可见性
	 * 
	 * @param view
	 * @param content
	 */
	private void setViewContentAndVisibility(TextView view, String content) {
		view.setText(content);
		if (TextUtils.isEmpty(content)) {// 如果view的内容为空的话，把view设置为不可见
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据订单的状态在控件上显示相应的数据
	 * 
	 * @param orderState
	 *            订单的状态，1-待付款,2-待服务,3-医生已经服务,4-待评价,5-已评价,6-已取消,7-已错过
	 * @param stateTextView
	 *            状态栏
	 * @param orderDoLayout
	 *            订单操作文本的父布局
	 * @param firstTextView
	 * @param secondTextView
	 * @param thirdTextView
	 */
	private void orderDoName(String is_complait, int orderState, TextView stateTextView, LinearLayout orderDoLayout, TextView firstTextView,
			TextView secondTextView, TextView thirdTextView) {
		// Each slot starts empty, and an empty slot ends up GONE. For example, state 2 with
		// is_complaint "1" fills only the status, so the whole action row is hidden.
		String state = "";
		String first = "";
		String second = "";
		String third = "";
		switch (orderState) {
		case 1:
			state = context.getString(R.string.no_pay);
			first = context.getString(R.string.order_go_pay);
			second = context.getString(R.string.order_delete);
			third = context.getString(R.string.order_cancel);
			break;
		case 2:
			state = context.getString(R.string.already_pay);
			first = "";
			second = "";
			// The complaint action is offered only while is_complaint is "0"; in states 2, 3 and 4
			// any other value leaves the third slot empty.
			if(is_complait.equals("0")){
				third = context.getString(R.string.go_complaint);
			}else{
				third = "";
			}
			break;
		case 3:
			state = context.getString(R.string.order_already_service);
			first = context.getString(R.string.order_sure_service);
			second = "";
			if(is_complait.equals("0")){
				third = context.getString(R.string.go_complaint);
			}else{
				third = "";
			}
			break;
		case 4:
			state = context.getString(R.string.order_wait_comment);
			first = context.getString(R.string.go_comment);
			second = context.getString(R.string.order_delete);
			if(is_complait.equals("0")){
				third = context.getString(R.string.go_complaint);
			}else{
				third = "";
			}
			break;
		case 5:
			state = context.getString(R.string.order_alreay_comment);
			first = context.getString(R.string.order_delete);
			second = "";
			third = "";
			break;
		case 6:
			state = context.getString(R.string.order_alreay_cancel);
			first = context.getString(R.string.order_delete);
			second = "";
			third = "";
			break;
		case 7:
			state = context.getString(R.string.order_alreay_miss);
			first = context.getString(R.string.order_delete);
			second = "";
			third = "";
			break;
		}
		setViewContentAndVisibility(stateTextView, state);
		// The child labels are set only when at least one action exists. With none, they may still
		// hold text from an earlier row, which stays hidden because their parent is GONE.
		if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second) && TextUtils.isEmpty(third)) {
			orderDoLayout.setVisibility(View.GONE);
		} else {
			orderDoLayout.setVisibility(View.VISIBLE);
			setViewContentAndVisibility(firstTextView, first);
			setViewContentAndVisibility(secondTextView, second);
			setViewContentAndVisibility(thirdTextView, third);
		}
	}

	/**
	 * Click handler for one row's action labels. It keeps the position from bind time and owns a
	 * Handler that receives the results of its background requests.
	 */
	private class OnSingleClickListener implements View.OnClickListener {

		private int poision;

		public OnSingleClickListener(int poision) {
			this.poision = poision;
		}

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress dialog is closed first for every message, whether the request
				// succeeded or failed.
				TipUtils.dismissProgressDialog();
				switch (msg.what) {
				case DELETE_ORDER:
					switch (msg.arg1) {
					case 100:// 删除成功
						TipUtils.showToast(context, R.string.del_success);
						// The entry is removed by the position captured at bind time, and
						// notifyDataSetChanged makes the list rebind its rows.
						list.remove(poision);
						notifyDataSetChanged();
						break;
					case -1:// 网络异常
						TipUtils.showToast(context, R.string.net_error);
						break;
					default:// 删除失败
						TipUtils.showToast(context, R.string.del_failed);
						break;
					}
					break;
				case UPDATE_ORDER_STATE:
					switch (msg.arg1) {
					case 100:// 成功
						// arg2 holds the state that was requested: 4 means the service was
						// confirmed and now waits for a comment, 6 means cancelled. It is stored
						// as its decimal string, so 4 becomes "4" and the next bind shows that
						// state's actions.
						switch (msg.arg2) {
						case 4:
							TipUtils.showToast(context, R.string.sure_success);
							list.get(poision).setState(msg.arg2 + "");
							break;
						case 6:
							TipUtils.showToast(context, R.string.cance_success);
							if(mark==0) {
								list.get(poision).setState(msg.arg2 + "");
							}else {//取消预约成功后，移除集合中的数据
								list.remove(poision);
							}
							break;
						}
						notifyDataSetChanged();
						break;
					case -1:// 网络异常
						TipUtils.showToast(context, R.string.net_error);
						break;
					default:// 失败
						switch (msg.arg2) {
						case 4:
							TipUtils.showToast(context, R.string.sure_failed);
							break;
						case 6:
							TipUtils.showToast(context, R.string.cance_failed);
							break;
						}
						break;
					}
					break;
				default:
					break;
				}
			}
		};

		/**
		 * 删除订单
		 */
		private void deleteOrder() {
			// The order id is read on the calling thread before the worker starts. The worker
			// sends back only the parsed response code, where the handler reads 100 as success, -1
			// as a network error and any other value as failure.
			final String orderId = list.get(poision).getOrder_id();
			TipUtils.showProgressDialog(context, R.string.deling_order);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String json = UserDataManger.deleteAppointOrder("1", orderId);
					int code = JsonParse.getResponceCode(json);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.what = DELETE_ORDER;
					handler.sendMessage(msg);
				}
			}).start();
		}

		/**
		 * 更新订单操作状态
		 * 
		 * @param orderState
		 *            订单状态：4-待评价,6-已取消
		 */
		private void updateAppointOrderState(final int orderState) {
			final String orderId = list.get(poision).getOrder_id();
			// The progress text follows the target state: 4 shows the confirming message, 6 the
			// cancelling message, and any other value the default dialog.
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
					String json = UserDataManger.updateAppointOrderState("" + orderState, orderId);
					int code = JsonParse.getResponceCode(json);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.what = UPDATE_ORDER_STATE;
					// The target state goes in arg2 so that the handler can pick the right toast
					// and the state value to store.
					msg.arg2 = orderState;
					handler.sendMessage(msg);
				}
			}).start();
		}

		/**
		 * 订单操作事件
		 * 
		 * @param view
		 *            被点击的view
		 */
		private void orderDo(View view) {
			TextView textView = (TextView) view;
			// The action is chosen by comparing the trimmed shown text with string resources, so
			// each comparison works only if it uses the same string that orderDoName put on the
			// label.
			String orderDo = textView.getText().toString().trim();
			String hint = "";
			// Only cancel (6), confirm service (4) and delete (8) set a hint, and only they go
			// through the confirm dialog. -1 stays with an empty hint and is never sent.
			int orderStateType = -1;
			if (orderDo.equals(context.getString(R.string.order_cancel))) {// 取消订单
				hint = context.getString(R.string.order_cancel_hint);
				orderStateType = 6;
			} else if (orderDo.equals(context.getString(R.string.order_sure_service))) {// 确认服务
				hint = context.getString(R.string.order_sure_service_hint);
				orderStateType = 4;
			} else if (orderDo.equals(context.getString(R.string.del_order))) {// 删除订单
				hint = context.getString(R.string.common_delete_order_hint);
				orderStateType = 8;
			} else if (orderDo.equals(context.getString(R.string.order_go_pay))) {// 去支付
				Intent intent = new Intent(context, OrderPayActivity.class);
				intent.putExtra("mark", 4);
				intent.putExtra("order_list", true);
				intent.putExtra("model", list.get(poision));
				context.startActivity(intent);
			} else if (orderDo.equals(context.getString(R.string.go_comment))) {// 去评价
				Intent intent_comm = new Intent(context, CommAddActivity.class);
				intent_comm.putExtra("id", list.get(poision).getOrder_id());
				context.startActivity(intent_comm);
			} else if (orderDo.equals(context.getString(R.string.go_complaint))) {// 去投诉
				Intent intent_comp = new Intent(context, CommAddActivity.class);
				intent_comp.putExtra("id", list.get(poision).getOrder_id());// 订单id
				intent_comp.putExtra("is_complaint", true);
				intent_comp.putExtra("type", list.get(poision).getType());
				context.startActivity(intent_comp);
			}
			if (!TextUtils.isEmpty(hint)) {
				// Copied to a final local so that the anonymous dialog listener can capture it.
				final int orderStateType_temp = orderStateType;
				DialogUtils.showOptionDialog(context, hint, new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
						// 8 is only a local marker for deletion, not a server state; it sends the
						// request to deleteOrder instead of a state update.
						if (orderStateType_temp == 8) {// 删除
							deleteOrder();
						} else {// 确认或者取消订单
							updateAppointOrderState(orderStateType_temp);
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

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_icod_first:// 第一个选项（去支付，确认服务，去评价，删除订单）
			case R.id.tv_icod_second:// 第二个选项（删除订单）
			case R.id.tv_icod_third:// 第三个选项（取消订单，去投诉）
				orderDo(v);
				break;
			}
		}

		/**
		 * The message what codes let the shared handler tell a delete result from a state-update
		 * result.
		 */
		private static final int DELETE_ORDER = 0;
		private static final int UPDATE_ORDER_STATE = 1;

	}
}
