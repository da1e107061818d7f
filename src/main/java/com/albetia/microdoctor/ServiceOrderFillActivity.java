/*
 * Lets the user confirm a delivery address and a note before a service order moves on to picking a
 * time. The default address is fetched on a worker thread, both when values are set and again in
 * onLoad, and stored in model. The main-thread handler then fills the contact, phone and address
 * views from it. Picking an address in MyAddressActivity replaces model in the same way. The
 * next-step button proceeds only once an address id has been set, then forwards the incoming order
 * extras to TimeListActivity.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

@SuppressLint("HandlerLeak")
public class ServiceOrderFillActivity extends BaseDataActivity implements View.OnClickListener {

	private TextView contactTextView;// 联系人
	private TextView phoneTextView;// 联系电话
	private TextView addressTextView;// 地址
	private EditText memoEditView;// 备注
	private TextView nextTextView;// 下一步
	private LinearLayout addressLayout;
	/**
	 * Used both as the handler's message what and as the request code for the address picker, so
	 * both paths meet on the same value 0.
	 */
	private final int GET_ADDRESS = 0;
	/**
	 * Written by the worker thread in getDefaultAddress and by onActivityResult; the next step
	 * sends whichever address was stored last.
	 */
	private ReceiverAddressModel model;
	/**
	 * Stays empty until setAddressInfo runs, which keeps the next-step button blocked while no
	 * address has been shown.
	 */
	private String address_id = "";

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_ADDRESS:
				onFirstLoadSuccess();
				// A missing or empty parse result leaves the views and address_id unchanged, so
				// the user must pick an address by hand.
				if (null != model && !model.isEmpty())
				{
					setAddressInfo(model);
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// 1.加载布局文件
		View view = View.inflate(context, R.layout.activity_service_order_fill, null);
		// 2.初始化控件
		addressLayout = getView(view, R.id.ll_order_address);
		contactTextView = getView(view, R.id.tv_order_address_contact);
		phoneTextView = getView(view, R.id.tv_order_address_phone);
		addressTextView = getView(view, R.id.tv_order_address);
		memoEditView = getView(view, R.id.et_order_memo);
		nextTextView = getView(view, R.id.tv_order_next_step);
		// 3.将布局添加到主布局上
		addViewToContainer(view);

	}

	@Override
	protected void initValues() {
		// 1.加载界面
		titleBaseTextView.setText(R.string.order_fill);
		getDefaultAddress();
	}

	@Override
	protected void initListeners() {
		addressLayout.setOnClickListener(this);
		nextTextView.setOnClickListener(this);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getDefaultAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_next_step://下一步
			if (TextUtils.isEmpty(address_id))
			{
				TipUtils.showToast(context, R.string.hint_select_address);
			}else
			{
				Intent intent = new Intent(context, TimeListActivity.class);
				
				// Only mark 2 carries the master details; a missing mark counts as 3, both here
				// and in the forwarded extra.
				if (getIntent().getIntExtra("mark", 3) == 2) {
					intent.putExtra("master_id", getIntent().getStringExtra("master_id"));
					intent.putExtra("master_name",getIntent().getStringExtra("master_name"));
					intent.putExtra("fees",getIntent().getStringExtra("fees"));
				}
				
				intent.putExtra("mark", getIntent().getIntExtra("mark", 3));
				intent.putExtra("model", getIntent().getSerializableExtra("model"));
				intent.putExtra("buy_num", getIntent().getStringExtra("buy_num"));
				intent.putExtra("address_model", model);
				intent.putExtra("memo", memoEditView.getText().toString().trim());
				startActivity(intent);
			}
			
			break;
		case R.id.ll_order_address://地址
			Intent intent = new Intent(context, MyAddressActivity.class);
			intent.putExtra("choose_receive_address", true);
			startActivityForResult(intent, GET_ADDRESS);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case GET_ADDRESS:
				model = (ReceiverAddressModel) data.getSerializableExtra("address_model");
				setAddressInfo(model);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取默认地址
	 */
	private void getDefaultAddress() {
		// The network call runs off the main thread, and its result reaches the views only through
		// the handler message.
		new Thread(new Runnable() {
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				String result = UserDataManger.getDefaultAddress(user_id);
				Log.i("xiao", "result=="+result);
				model = ModelUtils.getModel("code", "result", ReceiverAddressModel.class, result, true);
				handler.sendEmptyMessage(GET_ADDRESS);
			}
		}).start();
	}
	
	/**
	 * 设置地址信息
	 */
	private void setAddressInfo(ReceiverAddressModel addressModel) {
		contactTextView.setText(addressModel.getConsignee());
		phoneTextView.setText(addressModel.getTel_phone());
		// Address and house number are joined with no separator between them.
		addressTextView.setText(addressModel.getAddress()+ addressModel.getHouse_number());
		address_id = addressModel.getAddress_id();
	}

}
