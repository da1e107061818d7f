/*
 * Lists the user's receiving addresses and lets them be added, viewed, deleted, or picked and
 * returned to the caller. getReceiverAddressList loads the whole list on a new thread and posts
 * the response code to handler, which builds the adapter on code 100 or else shows a failed or
 * empty state. A delete goes through a confirm dialog and a worker thread, and handler then
 * removes the row at the index saved with the request. Added and edited addresses come back
 * through onActivityResult, which clears the default mark on every listed address when the
 * returned address is marked default. When the activity is started with choose_receive_address set
 * to true, a row tap returns that address instead of opening it.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.albetia.microdoctor.adapter.ReceiverAddressListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.view.swipe.SwipeMenu;
import com.albetia.microdoctor.view.swipe.SwipeMenuCreator;
import com.albetia.microdoctor.view.swipe.SwipeMenuItem;
import com.albetia.microdoctor.view.swipe.SwipeRefreshListView;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseDataActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * what codes for handler; ADD_RECEIVER_ADDRESS and DELETE_RECEIVER_ADDRESS are also used as
	 * request codes in onActivityResult, where DELETE_RECEIVER_ADDRESS brings back an edited
	 * address.
	 */
	private static final int GET_RECEIVER_ADDRESS_LIST = 0;
	private static final int ADD_RECEIVER_ADDRESS = 1;
	private static final int DELETE_RECEIVER_ADDRESS = 2;

	/**
	 * Addresses in display order; each fetch replaces the whole list from the worker thread, and
	 * handler and onActivityResult change it in place.
	 */
	private List<ReceiverAddressModel> list;
	private SwipeRefreshListView listView;
	/**
	 * Null until the first successful load or the first added address; onActivityResult checks it
	 * to decide whether to create one.
	 */
	private ReceiverAddressListAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes any progress dialog, whatever the result.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_RECEIVER_ADDRESS_LIST:
				switch (msg.arg1) {
				// The worker thread has already replaced list, so a new adapter is built over the
				// new list.
				case 100:
					onFirstLoadSuccess();
					adapter = new ReceiverAddressListAdapter(context, list);
					listView.setAdapter(adapter);
					break;
				// -1 shows the load-failed state, and any other code shows the empty state.
				case -1:
					onFirstLoadDataFailed();
					break;
				default:
					onFirstLoadNoData();
					break;
				}
				break;

			case DELETE_RECEIVER_ADDRESS:
				switch (msg.arg1) {
				case 100:
					showToast(R.string.common_delete_success);
					// Skips the removal if the list is already empty; arg2 is the index taken when
					// the delete was confirmed.
					int size = list.size();
					if (size > 0) {
						list.remove(msg.arg2);
						adapter.notifyDataSetChanged();
					}
					// Deleting the last address switches to the empty state.
					if (list.size() == 0) {
						onFirstLoadNoData();
					}
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.common_delete_failed);
					break;
				}
				break;

			}
		}
	};

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_my_address, null);
		listView = getView(view, R.id.srl_address);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.my_address);
		moreBaseTextView.setText(R.string.add_address);
		// 10 dp converted to pixels and then halved gives 5 dp of padding on each side of the add
		// button.
		int padding = DensityUtils.dip2px(context, 10);
		moreBaseTextView.setPadding(padding / 2, padding / 2, padding / 2,
				padding / 2);
		moreBaseTextView.setTextSize(16);
		moreBaseTextView.setTextColor(getResources().getColor(R.color.white));
		list = new ArrayList<ReceiverAddressModel>();
		// The first fetch starts before the swipe menu and listeners are set, and its result
		// arrives later through handler.
		getReceiverAddressList();
		
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row's swipe menu gets one red delete item, 90 dp wide.
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(DensityUtils.dip2px(context, 90));
				deleteItem.setTitle(R.string.common_delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		});
	}

	@Override
	protected void initListeners() {
		moreBaseTextView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The address id is read when the menu is tapped and carried through the
						// dialog to the delete request.
						showDeleteDialog(
								position,
								list.get(position).getAddress_id());
						return false;
					}
				});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getReceiverAddressList();
	}

	/**
	 * 确认是否删除
	 * 
	 */
	private void showDeleteDialog(final int posi, final String id) {
		DialogUtils.showOptionDialog(context,
				getString(R.string.sure_del_address),
				new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						// The confirm button starts the delete; both buttons close the dialog.
						deleteReceiveAddress(posi, id);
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
	 * 获取收货地址列表
	 */
	private void getReceiverAddressList() {
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.getReceiverAddressList(userId);
				// list is replaced on the worker thread before the message is sent, so handler
				// sees the new list when it builds the adapter.
				list = ModelUtils.getModelList("code", "result",
						ReceiverAddressModel.class, result, true);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = GET_RECEIVER_ADDRESS_LIST;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 删除收货地址
	private void deleteReceiveAddress(final int posi, final String addressId) {
		showProgressDialog(R.string.common_deleting);
		new Thread(new Runnable() {
			public void run() {
				// Only the address id goes to the server; posi travels in arg2 so that handler
				// knows which row to remove.
				String result = UserDataManger.deleteReceiveAddress(addressId);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.arg2 = posi;
				msg.what = DELETE_RECEIVER_ADDRESS;
				handler.sendMessage(msg);
			};
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled add or edit changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_RECEIVER_ADDRESS:
				ReceiverAddressModel model = (ReceiverAddressModel) data
						.getSerializableExtra("model");
				// A new default address clears the default flag on every other address and is then
				// put at the top, at index 0.
				if (model.getIs_default().equals("1")) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIs_default("0");
					}
				}
				list.add(0, model);
				// If no adapter exists yet, the first added address creates one and leaves the
				// empty state.
				if (adapter == null) {
					onFirstLoadSuccess();
					adapter = new ReceiverAddressListAdapter(context, list);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case DELETE_RECEIVER_ADDRESS:
				model = (ReceiverAddressModel) data.getSerializableExtra("model");
				// posi of -1 means no position was sent back, and the list is left as it is;
				// otherwise the returned address replaces the one at posi.
				int posi = data.getIntExtra("posi", -1);
				if (posi != -1) {
					if (model.getIs_default().equals("1")) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIs_default("0");
						}
					}
					list.remove(posi);
					list.add(posi, model);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top bar's more button is handled here; it opens the add screen and waits for
		// its result.
		case R.id.tv_base_top_more:
			Intent intent = new Intent(context,
					ReceiverAddressDoActivity.class);
			// type 1 opens ReceiverAddressDoActivity in add mode. The row's edit button opens type 0
			// to edit, and a row tap opens type 2 to view.
			intent.putExtra("type", 1);
			startActivityForResult(intent, ADD_RECEIVER_ADDRESS);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the tapped position to a list index by subtracting the header views and ignores
		// taps outside the data rows; with one header, position 3 maps to index 2.
		if (position >= listView.getHeaderViewsCount()
				&& position <= list.size() - 1 + listView.getHeaderViewsCount()) {
			int posi = position - listView.getHeaderViewsCount();
			// choose_receive_address from the starting intent decides between returning the
			// address and viewing it.
			boolean flag = getIntent().getBooleanExtra("choose_receive_address", false);
			if (flag) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("address_model", list.get(posi));
				intent.putExtras(bundle);
				// Returns the chosen address under address_model and closes this screen.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(context, ReceiverAddressDoActivity.class);
				intent.putExtra("type", 2);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", list.get(posi));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

}
