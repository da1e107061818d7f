/*
 * Binds goods orders to list rows. Each row has an order header, a nested list of the order's
 * goods and up to three action buttons whose labels depend on the numeric order state. A tapped
 * button is handled by its label. Paying opens GoodsPayActivity. Cancel (type 3), confirm receipt
 * (4) and delete (6) first ask for confirmation, then call UserDataManger on a worker thread and
 * return the response code through a Handler. On code 100 the handler changes or removes the order
 * in the shared list and calls notifyDataSetChanged, so getView runs again and redraws the
 * buttons.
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
import android.widget.TextView;

import com.albetia.microdoctor.GoodsPayActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.GoodsCommonModel;
import com.albetia.microdoctor.model.GoodsOrderListModel;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.view.AtMostListView;

import java.util.List;

/**
 * 
 * @ClassName: GoodsOrderListAdapter
 * @Description: 商品订单列表的适配器
 * 
 */
public class GoodsOrderListAdapter extends SimpleBaseAdapter<GoodsOrderListModel> {
	/**
	 * Decides what a successful cancel or receipt confirmation does to its row. "0", the default,
	 * keeps the order and writes its new state; any other value removes the order from the list.
	 * Deletion removes the row whatever this holds.
	 */
	private String order_mark = "0";

	public GoodsOrderListAdapter(Context context, List<GoodsOrderListModel> list) {
		super(context, list);
	}
	
	public GoodsOrderListAdapter(Context context, List<GoodsOrderListModel> list, String order_mark) {
		super(context, list);
		this.order_mark = order_mark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated and its children cached in a ViewHolder tag only when nothing is
		// recycled; later binds reuse the holder, so every field below must be set on each call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_goods_order_list, null);
			holder = new ViewHolder();
			holder.orderNoTextView = getViewByID(convertView, R.id.tv_order_no);
			holder.orderDateTextView = getViewByID(convertView, R.id.tv_order_date);
			holder.orderStateTextView = getViewByID(convertView, R.id.tv_order_state);
			holder.countTextView = getViewByID(convertView, R.id.tv_order_num);
			holder.realPayTextView = getViewByID(convertView, R.id.tv_order_price);
			holder.listView = getViewByID(convertView, R.id.lv_order);
			holder.firstTextView = getViewByID(convertView, R.id.tv_icod_first);
			holder.secondTextView = getViewByID(convertView, R.id.tv_icod_second);
			holder.thirdTextView = getViewByID(convertView, R.id.tv_icod_third);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsOrderListModel model = list.get(position);
		String order_no_str = String.format(context.getString(R.string.order_no_format), model.getOrder_sn());
		holder.orderNoTextView.setText(order_no_str);
		holder.orderDateTextView.setText(model.getAdd_time());
		holder.orderStateTextView.setText(CommonUtils.getOrderStateStr(context, model.getOrder_state()));
		String countStr = String.format(context.getString(R.string.total_num_format), model.getGoods_count());
		holder.countTextView.setText(countStr);
		String realPayStr = String.format(context.getString(R.string.real_pay_format), model.getOrder_amount());
		holder.realPayTextView.setText(realPayStr);
		// An order whose goods list is null or empty gets a null adapter, so a recycled row stops
		// showing another order's goods.
		if (model.getOrdergoodslist() != null && model.getOrdergoodslist().size() != 0) {
			CommonGoodsInfoAdapter adapter = new CommonGoodsInfoAdapter(context, model.getOrdergoodslist());
			holder.listView.setAdapter(adapter);
		} else {
			holder.listView.setAdapter(null);
		}
		// Buttons are set only when the state string is non-empty, and it must then parse as an
		// int. An empty state hides the buttons a reused row may still show.
		String orderStateStr = list.get(position).getOrder_state();
		if(TextUtils.isEmpty(orderStateStr)){
			setButtonValue(0, holder.firstTextView, holder.secondTextView, holder.thirdTextView);
		}else{
			setButtonValue(Integer.parseInt(orderStateStr), holder.firstTextView, holder.secondTextView, holder.thirdTextView);
			// New listeners are made on every bind so they carry this row's position, not the
			// position the recycled view was first bound to.
			holder.firstTextView.setOnClickListener(new MyClickListener(position));
			holder.secondTextView.setOnClickListener(new MyClickListener(position));
			holder.thirdTextView.setOnClickListener(new MyClickListener(position));
		}
		return convertView;
	}
	
	/**
	 * 根据订单状态给按钮赋值，没有文字的按钮隐藏
	 */
	private void setButtonValue(int orderState , TextView firstTextView,TextView secondTextView,TextView thirdTextView){
		String firstStr = "";
		String secondStr = "";
		String thirdStr = "";
		// State 1 gives pay, delete and cancel; 2 gives a wait-to-send label; 3 and 5 give delete;
		// 4 gives confirm receipt. Any other value, including the 0 used for an empty state,
		// leaves all three strings empty, so all three buttons are hidden.
		switch (orderState) {
		case 1:
			firstStr = context.getString(R.string.go_pay_order);
			secondStr =context.getString(R.string.del_order);
			thirdStr = context.getString(R.string.cancel_order);
			break;
		case 2:
			firstStr = context.getString(R.string.wait_send);
			secondStr ="";
			thirdStr = "";
			break;
		case 3:
			firstStr = context.getString(R.string.del_order);
			secondStr = "";
			thirdStr = "";
			break;
		case 4:
			firstStr = context.getString(R.string.sure_receive);
			secondStr = "";
			thirdStr = "";
			break;
		case 5:
			firstStr = context.getString(R.string.del_order);
			secondStr = "";
			thirdStr = "";
			break;
		default:
			break;
		}
		// The label is written even when the button is hidden, because MyClickListener picks the
		// action from the button's text; no earlier label survives on a recycled row.
		if(!TextUtils.isEmpty(firstStr)){
			firstTextView.setVisibility(View.VISIBLE);
			firstTextView.setText(firstStr);
		}else {
			firstTextView.setVisibility(View.GONE);
			firstTextView.setText(firstStr);
		}
		if(!TextUtils.isEmpty(secondStr)){
			secondTextView.setVisibility(View.VISIBLE);
			secondTextView.setText(secondStr);
		}else {
			secondTextView.setVisibility(View.GONE);
			secondTextView.setText(secondStr);
		}
		if(!TextUtils.isEmpty(thirdStr)){
			thirdTextView.setVisibility(View.VISIBLE);
			thirdTextView.setText(thirdStr);
		}else {
			thirdTextView.setVisibility(View.GONE);
			thirdTextView.setText(thirdStr);
		}
	}
	
	/**
	 * Handles taps on one row's buttons. Each instance holds that row's position and its own
	 * Handler for the result of the update it starts.
	 */
	private class MyClickListener implements View.OnClickListener{
		int position;
		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			TextView textView =(TextView)v;
			String str = textView.getText().toString().trim();
			// The action follows the label, not which button was tapped: cancel sends type 3,
			// delete type 6 and confirm receipt type 4, each after a confirmation dialog. The
			// wait-to-send label matches no branch, so tapping it does nothing.
			if(str.equals(context.getString(R.string.cancel_order))){
				changeOrderState(context.getString(R.string.sure_cancel_order), 3);
			}else if(str.equals(context.getString(R.string.del_order))){
				changeOrderState(context.getString(R.string.common_delete_order_hint), 6);
			}else if(str.equals(context.getString(R.string.go_pay_order))){
				Intent intent = new Intent(context,GoodsPayActivity.class);
				intent.putExtra("order_sn", list.get(position).getOrder_sn());
				intent.putExtra("total", list.get(position).getOrder_amount());
				// Paying passes the first goods name, or an empty one for an order without goods
				// entries.
				List<GoodsCommonModel> goods = list.get(position).getOrdergoodslist();
				intent.putExtra("goods_name", goods != null && goods.size() != 0 ? goods.get(0).getGoods_name() : "");
				intent.putExtra("is_list", true);
				context.startActivity(intent);
			}else if(str.equals(context.getString(R.string.sure_receive))){
				changeOrderState(context.getString(R.string.common_sure_order_hint), 4);
			}
		}

		private static final int UPDATE_ORDER_STATE = 2;
		/**
		 * Built while getView runs on the UI thread, so messages from the worker thread in
		 * updateOrderState are handled there. arg1 carries the response code and arg2 the
		 * requested type.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message closes the progress dialog, whether the update succeeded, failed
				// or hit a network error.
				TipUtils.dismissProgressDialog();
				switch (msg.what) {
				case UPDATE_ORDER_STATE:
					switch (msg.arg1) {
					// Code 100 is success. Example: confirming receipt (arg2 = 4) with order_mark
					// "0" sets the state to "5", so the next getView shows only a delete button;
					// with any other mark the order is removed instead.
					case 100:
						switch (msg.arg2) {
						case 3:
							TipUtils.showToast(context, R.string.cance_success);
							if(order_mark.equals("0")){
								list.get(position).setOrder_state(msg.arg2+"");
							}else {
								list.remove(position);
							}
							notifyDataSetChanged();
							break;
						case 4:
							TipUtils.showToast(context, R.string.sure_success);
							if(order_mark.equals("0")){
								list.get(position).setOrder_state("5");
							}else {
								list.remove(position);
							}
							notifyDataSetChanged();
							break;
						case 6:
							TipUtils.showToast(context, R.string.del_success);
							list.remove(position);
							notifyDataSetChanged();
							break;

						default:
							break;
						}
						break;
					// -1 only reports a network error and leaves the list unchanged.
					case -1:
						TipUtils.showToast(context, R.string.net_error);
						break;
						
						
					// Any other code is a failure, reported with the message that matches the
					// requested type.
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

						default:
							break;
						}
						break;
					}
				break;

				default:
					break;
				}
			};
		};
		/**
		 * 修改订单状态
		 * @param msg 提示信息
		 * @param type 要修改的状态
		 */
		private void changeOrderState(String msg,final int type){
			// Confirming dismisses the dialog and starts the update; the other button only
			// dismisses it, so no request is sent.
			DialogUtils.showOptionDialog(context, msg,
					new OnOptionDialogClickListener() {

						@Override
						public void onClick(Dialog dialog, View view) {
							dialog.dismiss();
							updateOrderState(type);
						}
					}, new OnOptionDialogClickListener() {

						@Override
						public void onClick(Dialog dialog, View view) {
							dialog.dismiss();
						}
					}, true);
		}
		/**
		 * @Title:updateOrderState
		 * @Description: 更改订单状态
		 * @return: void
		 */
		private void updateOrderState(final int order_state) {
			// Only types 3, 4 and 6 show a progress dialog, which the handler closes when the
			// result arrives.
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

			default:
				break;
			}

			// The request runs on a new thread so the network call does not block the UI thread;
			// its result reaches the UI only as a handler message.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The type is sent as a decimal string, e.g. 6 as "6", and JsonParse turns the
					// reply into the code the handler switches on.
					String result =UserDataManger.updateGoodsOrderState(list.get(position).getOrder_id(), order_state+"");
					int code = JsonParse.getResponceCode(result);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.arg2 = order_state;
					msg.what = UPDATE_ORDER_STATE;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	private class ViewHolder {
		TextView orderNoTextView,orderDateTextView, orderStateTextView, 
		countTextView,realPayTextView,firstTextView,
		secondTextView,thirdTextView;
		AtMostListView listView;
	}
}
