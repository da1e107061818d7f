/*
 * Binds each receiver address to a row with its consignee, phone, address plus house number, and a
 * drawable marking whether it is the default. Each row also gets click listeners on its default
 * and edit labels. Tapping the default label asks the server, from a background thread, to flip
 * that address's default flag, and the listener's main-thread Handler then applies the change to
 * the local list. Tapping edit starts ReceiverAddressDoActivity for a result, passing the model
 * and position.
 */
package com.albetia.microdoctor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.microdoctor.MyAddressActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ReceiverAddressDoActivity;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.TipUtils;

import java.util.List;

/**
 * 收货地址列表的适配器
 * 
 */
public class ReceiverAddressListAdapter extends SimpleBaseAdapter<ReceiverAddressModel> {

	public ReceiverAddressListAdapter(Context context,
			List<ReceiverAddressModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_receiver_address_list, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = getViewByID(convertView,
					R.id.tv_receiver_name);
			viewHolder.telTextView = getViewByID(convertView,
					R.id.tv_receiver_tel);
			viewHolder.addressTextView = getViewByID(convertView,
					R.id.tv_receiver_address);
			viewHolder.defaultTextView = getViewByID(convertView,
					R.id.tv_receiver_default);
			viewHolder.editTextView = getViewByID(convertView,
					R.id.tv_receiver_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ReceiverAddressModel model = list.get(position);
		viewHolder.nameTextView.setText(model.getConsignee());
		viewHolder.telTextView.setText(model.getTel_phone());
		viewHolder.addressTextView.setText(model.getAddress()
				+ model.getHouse_number());
		// Only "1" counts as default and shows the checked drawable; any other value shows the
		// unchecked one.
		if (model.getIs_default().equals("1")) {
			viewHolder.defaultTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.common_ck_first_check, 0, 0, 0);
		} else {
			viewHolder.defaultTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.common_ck_first, 0, 0, 0);
		}
		// Two listeners are made on each bind, both capturing the current position; onClick tells
		// them apart by view id.
		viewHolder.defaultTextView
				.setOnClickListener(new MyOnClickListener(position));
		viewHolder.editTextView
				.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		TextView nameTextView;
		TextView telTextView;
		TextView addressTextView;
		TextView defaultTextView;
		TextView editTextView;
	}

	private class MyOnClickListener implements View.OnClickListener {

		private int posi;

		public MyOnClickListener(int posi) {
			this.posi = posi;
		}

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress dialog is closed for every message before the result code is
				// checked.
				TipUtils.dismissProgressDialog();
				switch (msg.what) {
				case UPDATE_DEFAULT_ADDRESS:
					switch (msg.arg1) {
					case 100:
						TipUtils.showToast(context, R.string.update_success);
						// Mirrors the request that was sent. A default row is just cleared;
						// otherwise this row becomes the only default and every other row is set
						// to "0". For example, with row 0 as default, tapping row 1 leaves row 0
						// at "0" and row 1 at "1".
						if (list.get(posi).getIs_default().equals("1")) {
							list.get(posi).setIs_default("0");
						} else {
							for (int i = 0; i < list.size(); i++) {
								if (i == posi) {
									list.get(posi).setIs_default("1");
								} else {
									list.get(i).setIs_default("0");
								}
							}
						}
						notifyDataSetChanged();
						break;
					case -1:
						TipUtils.showToast(context, R.string.net_error);
						break;
					default:
						TipUtils.showToast(context, R.string.update_failed);
						break;
					}
					break;

				default:
					break;
				}
			}
		};

		/**
		 * 更新默认的收货地址
		 */
		private void updateDefaultAddress() {
			final String userId = UserInfoUtils
					.getUserInfo(context, "user_id");
			// The requested flag is the opposite of the current one: "0" sends "1", and any other
			// value sends "0".
			final String isDefault = list.get(posi).getIs_default().equals("0") ? "1"
					: "0";
			final String addressId = list.get(posi).getAddress_id();
			// The user id, flag and address id are read on the main thread before the worker
			// starts; only the response code goes back through the handler.
			TipUtils.showProgressDialog(context, R.string.common_updating);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String json = UserDataManger.updateDefaultAddress(userId,
							isDefault, addressId);
					int code = JsonParse.getResponceCode(json);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.what = UPDATE_DEFAULT_ADDRESS;
					handler.sendMessage(msg);
				}
			}).start();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_receiver_default:
				updateDefaultAddress();
				break;
			case R.id.tv_receiver_edit:
				// The context is cast to MyAddressActivity to start the editor for a result with
				// request code 2, so this adapter must be built with that activity as its context
				// or a ClassCastException follows.
				Intent intent = new Intent(context,
						ReceiverAddressDoActivity.class);
				intent.putExtra("type", 0);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", list.get(posi));
				intent.putExtras(bundle);
				intent.putExtra("posi", posi);
				((MyAddressActivity) context).startActivityForResult(intent, 2);
				break;
			}
		}

		private static final int UPDATE_DEFAULT_ADDRESS = 0;

	}

}
