/*
 * Shows a confirmation screen for the cart entries passed in the intent. A delivery-address header
 * sits above the item list and a memo footer sits below it. On a confirmed submit it places the
 * order and moves on to payment. A worker thread fetches the default address into the shared
 * `model` field and posts its response code, which `handler` uses to show either the address block
 * or a prompt to choose one. Picking another address through `MyAddressActivity` replaces `model`
 * in `onActivityResult`, and `addOrder` reads the address id from whichever `model` is current.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.ShopSureOrderListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.model.ShopCarListModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.microdoctor.utils.WJHTextUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.util.List;

/**
 * (商户)确认订单
 * 
 */
@SuppressLint("HandlerLeak")
public class ShopSureOrderActivity extends BaseDataActivity implements View.OnClickListener {

	// 获取默认地址
	private static final int GET_DEFAULT_ADDRESS = 0;
	// 获取选定地址
	private static final int GET_CHOOSE_ADDRESS = 1;
	// 下订单
	private static final int ADD_ORDER = 3;
	private TextView addressTextView, consigneeTextView, telTextView,
			memoTextView, chooseAddressTextView, totalMoneyTextView,sureTextView;
	private RelativeLayout addressLayout, showAddressLayout;
	private List<ShopCarListModel> orderList;
	private ShopSureOrderListAdapter adapter;
	private ListView listView;
	private View headView, footerView;
	/**
	 * Running total shown at the bottom. It starts from the intent's "totalMoney", and
	 * `setTotalMoney` adds a change to it before redrawing.
	 */
	private float totalMoney = 0;
	/**
	 * Current delivery address. It stays null until the default-address thread or an address
	 * picked in `MyAddressActivity` sets it, and `addOrder` refuses to submit while it or its
	 * address id is null.
	 */
	private ReceiverAddressModel model;

	@Override
	protected void initView() {
		View view = View
				.inflate(context, R.layout.activity_shop_sure_order, null);
		listView = getView(view, R.id.lv_sso);
		totalMoneyTextView=getView(view, R.id.tv_sso_total_money);
		sureTextView=getView(view, R.id.tv_sso_sure);
		
		// The address block is inflated on its own because `initValues` attaches it as a list
		// header, so it scrolls together with the items.
		headView = View.inflate(context, R.layout.include_common_address_choose, null);
		
		addressLayout = getView(headView, R.id.rl_icac_choose_address);
		showAddressLayout = getView(headView, R.id.rl_icac_show_address);
		chooseAddressTextView = getView(headView, R.id.tv_icac_choose_address);
		addressTextView = getView(headView, R.id.tv_icac_address);
		consigneeTextView = getView(headView, R.id.tv_icac_consignee);
		telTextView = getView(headView, R.id.tv_icac_tel);
		
		// The memo input lives in the list footer, so `addOrder` reads `memoTextView` from there.
		footerView = View.inflate(context, R.layout.footer_shop_sure_order, null);
		memoTextView=getView(footerView, R.id.et_fsso_memo);

		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.sure_order);
		// Defaults to 0 when the caller sends no total.
		totalMoney = getIntent().getFloatExtra("totalMoney", 0);
		// Adding 0 leaves the total unchanged and only formats and displays the value read from
		// the intent.
		setTotalMoney(0);
		getDefaultAddress();

		orderList = (List<ShopCarListModel>) getIntent().getSerializableExtra(
				"list");
		// Header and footer are attached before `setAdapter`, which older `ListView` versions
		// require.
		listView.addHeaderView(headView);
		listView.addFooterView(footerView);
		adapter = new ShopSureOrderListAdapter(context, orderList);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initListeners() {
		addressLayout.setOnClickListener(this);
		sureTextView.setOnClickListener(this);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
	}
	
	private void setTotalMoney(float changeMoney) {
		// With a change of 0 the total keeps the intent value, and it is then formatted with two
		// decimal places for display.
		totalMoney+=changeMoney;
		String totalMoneyFormat =WJHFormatUtils.setDecimalCount(totalMoney,2);
		String totalMoneyStr = String.format(
				getString(R.string.common_money_first_format), totalMoneyFormat);
		WJHTextUtils.setTextColor(totalMoneyTextView,
				totalMoneyStr, getResources().getColor(R.color.common_black), 0, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// `onClick` starts the address picker with this request code, and its result arrives here.
		case GET_CHOOSE_ADDRESS:// 选择地址完毕
			// A cancelled pick leaves the previous `model` and the displayed address untouched.
			if (resultCode == RESULT_OK) {
				model = (ReceiverAddressModel) intent
						.getSerializableExtra("address_model");
				setAddressInfo(true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取用户默认地址
	 */
	private void getDefaultAddress() {
		// The user id is read on the UI thread and captured for the worker.
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.getDefaultAddress(userId);
				// `model` is written on the worker thread before the message is sent, so the
				// handler sees it once the message arrives.
				model = ModelUtils.getModel("code", "result",
						ReceiverAddressModel.class, result, true);
				// A code of 100 makes the handler show the address block. Any other code shows the
				// "choose address" prompt.
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = GET_DEFAULT_ADDRESS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设置地址信息
	 */
	private void setAddressInfo(Boolean haveDefault) {
		// The true branch dereferences `model`, so callers pass true only after a successful fetch
		// or pick.
		if (haveDefault) {
			showAddressLayout.setVisibility(View.VISIBLE);
			chooseAddressTextView.setVisibility(View.GONE);
			consigneeTextView.setText(String.format(
					getString(R.string.address_name), model.getConsignee()));
			telTextView.setText(model.getTel_phone());
			addressTextView.setText(String.format(
					getString(R.string.accept_address), model.getAddress()));
		} else {
			showAddressLayout.setVisibility(View.GONE);
			chooseAddressTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 提交订单
	 */
	private void addOrder() {
		// An order needs an address with an id. Without one the user only gets a toast asking them
		// to choose an address.
		if(model!=null&&model.getAddress_id()!=null){
			final String userId = UserInfoUtils.getUserInfo(context, "user_id");
			final String addressId = model.getAddress_id();
			// The cart ids are passed straight through from the caller's intent.
			final String shopCarIds = getIntent().getStringExtra("shopCarIds");
			// The memo is read here on the UI thread, before the worker starts.
			final String memo=memoTextView.getText().toString().trim();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = UserDataManger.addShopCarOrder(memo,shopCarIds, userId,
							addressId);
					int code = JsonParse.getResponceCode(result);
					// `order_sn` stays empty unless the server answers 100.
					String order_sn="";
					if (code == 100) {
						order_sn=JsonParse.getResult(result, "result", "order_sn", 1);
					}
					Message msg = handler.obtainMessage();
					msg.what = ADD_ORDER;
					msg.arg1 = code;
					msg.obj=order_sn;
					handler.sendMessage(msg);
				}
			}).start();
		}else {
			showToast(R.string.choose_address);
		}
	}

	/**
	 * The handler is created with the activity on the UI thread, so results are applied there.
	 * Every message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DEFAULT_ADDRESS:
				// Loading counts as done whatever the code, because a missing default address is
				// still shown, as the choose prompt.
				onFirstLoadSuccess();
				switch (msg.arg1) {
				case 100:
					setAddressInfo(true);
					break;

				default:
					setAddressInfo(false);
					break;
				}
				break;

			case ADD_ORDER:
				switch (msg.arg1) {
				// -1 means the request failed at the network level.
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					Intent intent=new Intent(context,GoodsPayActivity.class);
					intent.putExtra("order_sn", (String)msg.obj);
					// The payment screen receives the total as the same two-decimal string used
					// for display.
					intent.putExtra("total", WJHFormatUtils.setDecimalCount(totalMoney, 2));
					// Only the first cart entry's name is forwarded as the goods name.
					intent.putExtra("goods_name", orderList.get(0).getGoods_name());
					startActivity(intent);
					// A local "refresh" broadcast lets listening screens reload. This screen then
					// finishes so Back does not return to an order that has already been placed.
					Intent intent2=new Intent("refresh");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
					ShopSureOrderActivity.this.finish();
					break;
					
				default:
					showToast(R.string.order_failed);
					break;
				}
				
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_icac_choose_address:// 选择地址
			Intent intent = new Intent(ShopSureOrderActivity.this,
					MyAddressActivity.class);
			// This flag opens `MyAddressActivity` as a picker, and its result comes back under
			// `GET_CHOOSE_ADDRESS`.
			intent.putExtra("choose_receive_address", true);
			startActivityForResult(intent, GET_CHOOSE_ADDRESS);
			break;

		case R.id.tv_sso_sure://确定提交
			// Submitting goes through a confirmation dialog. The first listener dismisses the
			// dialog and calls `addOrder`, and the second only dismisses it.
			DialogUtils.showOptionDialog(context, getString(R.string.make_order_sure), new OnOptionDialogClickListener() {
				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
					addOrder();
				}
			}, new OnOptionDialogClickListener() {
				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();
				}
			}, true);
			
			
			break;
		default:
			break;
		}
	}
}
