/*
 * Screen for adding, editing or viewing one receiver address, with the mode taken from the integer
 * "type" extra: 0 edits, 1 adds, 2 views read-only. In edit and view modes the fields are filled
 * from a ReceiverAddressModel passed in the "model" extra. Tapping the address opens MapActivity,
 * whose reply fills the latitude and longitude fields, the address and the house number. Saving
 * validates the inputs, writes them into the shared model, and sends the request on a worker
 * thread. The handler then runs on the main thread and, on code 100, returns the model to the
 * caller and finishes.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.microdoctor.utils.WJHJsonPareseUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseActivity;

/**
 * 收货地址添加/编辑/查看Activity
 *
 */
public class ReceiverAddressDoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message.what values that tell the handler which background request finished; CHOOSE_ADDRESS
	 * below is a separate request code for the map screen.
	 */
	private static final int GET_ADDRESS_DETAILS = 0;

	private static final int ADD_RECEIVER_ADDRESS = 2;

	private static final int EDIT_RECEIVER_ADDRESS = 3;

	/** 手机号 */
	private EditText telEditText;

	/** 服务我的位置 */
	private TextView addressTextView;

	/** 门牌号 */
	private EditText houseNumberEditText;

	/** 联系人 */
	private EditText contactEditText;

	/** 设置默认地址 */
	private CheckBox defaultCheckBox;

	/** 保存 */
	private TextView saveTextView;

	/** 地址实体 */
	private ReceiverAddressModel model;

	/**
	 * Request code passed to startActivityForResult for MapActivity and matched again in
	 * onActivityResult.
	 */
	private static final int CHOOSE_ADDRESS = 1;

	/**
	 * Holds the map pick, and stays 0.0 until one arrives, so adding without choosing a location
	 * sends "0.0" as each coordinate.
	 */
	private double latitude;

	private double longitude;

	@Override
	protected void initView() {
		// 获取界面来自于 activity_receiver_address_do.xml
		View view = View.inflate(context, R.layout.activity_receiver_address_do, null);
		// 手机号
		telEditText = getView(view, R.id.et_do_tel);
		// 服务我的位置
		addressTextView = getView(view, R.id.tv_do_adderss);
		// 门牌号
		houseNumberEditText = getView(view, R.id.et_do_house_number);
		// 联系人
		contactEditText = getView(view, R.id.et_do_contact);
		// 设置默认地址
		defaultCheckBox = getView(view, R.id.cb_do_default_address);
		// 保存
		saveTextView = getView(view, R.id.tv_do_save);
		// 添加容器之中
		addViewToContainer(view);
	}

	/**
	 * The type defaults to -1 when the extra is absent, and then no case runs.
	 */
	@Override
	protected void initValues() {
		// 获取界面传递的类型
		int type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case 0:
			// 编辑
			titleBaseTextView.setText(R.string.edit_receiver_address);
			// Edit and view modes both rely on the caller having put a model in the intent.
			setAddressDetailsValues();
			break;
		case 1:
			// 添加
			titleBaseTextView.setText(R.string.add_receivee_address);
			break;
		case 2:
			// 查看
			titleBaseTextView.setText(R.string.receivee_address_details);
			// In view mode the checkbox is only a display, so its label is replaced.
			defaultCheckBox.setText(R.string.is_default_address);
			setAddressDetailsValues();
			break;
		}

	}

	/**
	 * Only edit and add modes attach click listeners, so in view mode neither the map nor the save
	 * branch of onClick can be reached.
	 */
	@Override
	protected void initListeners() {
		// 获取界面传递的类型
		int type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case 0:
		case 1:
			// 编辑或者添加
			addressTextView.setOnClickListener(this);
			saveTextView.setOnClickListener(this);
			break;
		case 2:
			// 查看
			telEditText.setFocusable(false);
			houseNumberEditText.setFocusable(false);
			contactEditText.setFocusable(false);
			defaultCheckBox.setClickable(false);
			saveTextView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 *  获得接收地址信息
	 */
	private void getReceiverAddressDetails() {
		// 获取地址id
		final String addressId = getIntent().getStringExtra("addressId");
		// Runs the request off the main thread, replaces model with the parsed result, and posts
		// the response code under GET_ADDRESS_DETAILS.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用网络接口，获得返回结果
				String result = UserDataManger
						.getReceiverAddressDetails(addressId);
				// 解析
				model = ModelUtils.getModel("code", "result",
						ReceiverAddressModel.class, result, true);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = GET_ADDRESS_DETAILS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 给界面设置地址详情的值
	 */
	private void setAddressDetailsValues() {
		// 获取对象
		model = (ReceiverAddressModel) getIntent().getSerializableExtra(
				"model");
		// 设置值
		telEditText.setText(model.getTel_phone());
		addressTextView.setText(model.getAddress());
		houseNumberEditText.setText(model.getHouse_number());
		contactEditText.setText(model.getConsignee());
		// Only the exact string "1" marks the default address; null or any other value leaves the
		// box unchecked.
		if ("1".equals(model.getIs_default())) {
			defaultCheckBox.setChecked(true);
		} else {
			defaultCheckBox.setChecked(false);
		}
	}

	/**
	 * 添加收获地址信息
	 */
	private void addReceiverAddress() {
		// 获取用户id
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		// 获取手机号
		final String tel = telEditText.getText().toString().trim();
		// Checks run in order (phone empty, phone format, address, contact); the house number is
		// optional. The first failure shows a toast and returns before the progress dialog
		// appears, so there is nothing to dismiss.
		if (TextUtils.isEmpty(tel)) {
			showToast(R.string.do_hint_tel);
			return;
		}
		// 判断手机号是否正确
		if (!WJHFormatUtils.isTel(tel)) {
			showToast(R.string.tel_error);
			return;
		}
		// 获取服务我的位置
		final String address = addressTextView.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			showToast(R.string.do_hint_address);
			return;
		}
		// 获取门牌号
		final String houseNumber = houseNumberEditText.getText().toString()
				.trim();
		// 获取联系人
		final String contact = contactEditText.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			showToast(R.string.do_hint_contact);
			return;
		}
		// 是否默认 1 是  0不是
		String isDes;
		if (defaultCheckBox.isChecked()) {
			isDes = "1";
		} else {
			isDes = "0";
		}
		// Add mode never reads the "model" extra, so a new object is usually created here; it is
		// what gets returned to the caller on success.
		if (model == null) {
			model = new ReceiverAddressModel();
		}
		model.setIs_default(isDes);
		model.setLatitude(latitude + "");
		model.setLongitude(longitude + "");
		model.setHouse_number(houseNumber);
		model.setAddress(address);
		model.setTel_phone(tel);
		model.setConsignee(contact);
		// 显示进度框
		showProgressDialog(R.string.adding_receiver_address);
		// Copied into a final local so the anonymous Runnable can capture it.
		final String isDefult = isDes;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用网络接口获取结果
				String result = UserDataManger.addReceiverAddress(isDefult,
						houseNumber, longitude + "", latitude + "", address,
						tel, contact, userId);
				int code = JsonParse.getResponceCode(result);
				// The server's address_id is stored only on code 100 with a non-empty body, so the
				// returned model carries the new id.
				if (code == 100) {
					if (!TextUtils.isEmpty(result)) {
						// 保存服务器返回的地址id
						String address_id = WJHJsonPareseUtils
								.getResponseInfo(result, "result", "address_id",
										true);
						model.setAddress_id(address_id);
					}
				}

				// The handler runs this message on the main thread, where it dismisses the
				// progress dialog.
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = ADD_RECEIVER_ADDRESS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 修改地址信息
	 */
	private void editReceiverAddrss() {
		// Returns without any feedback when no model was loaded.
		if (model == null) {
			return;
		}
		final String addressId = model.getAddress_id();
		// 获取用户id
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		// 获取手机号
		final String tel = telEditText.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			showToast(R.string.do_hint_tel);
			return;
		}
		// 判断手机号是否正确
		if (!WJHFormatUtils.isTel(tel)) {
			showToast(R.string.tel_error);
			return;
		}
		// 获取服务我的位置
		final String address = addressTextView.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			showToast(R.string.do_hint_address);
			return;
		}
		// 获取门牌号
		final String houseNumber = houseNumberEditText.getText().toString()
				.trim();
		// 获取联系人
		final String contact = contactEditText.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			showToast(R.string.do_hint_contact);
			return;
		}
		// 是否默认 1 是  0不是
		String isDes;
		if (defaultCheckBox.isChecked()) {
			isDes = "1";
		} else {
			isDes = "0";
		}
		// Coordinates are not set here; onActivityResult writes them into model, and the request
		// below reads them back from it.
		model.setIs_default(isDes);
		model.setHouse_number(houseNumber);
		model.setAddress(address);
		model.setTel_phone(tel);
		model.setConsignee(contact);
		// 显示进度框
		showProgressDialog(R.string.common_updating);
		final String isDefult = isDes;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用网络接口获取结果
				String result = UserDataManger.updateReceiveAddress(addressId,
						userId, contact, tel, address, model.getLatitude(),
						model.getLongitude() + "", houseNumber, isDefult);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = EDIT_RECEIVER_ADDRESS;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Every message dismisses the progress dialog first. Response codes are handled as -1 for a
	 * network error, 100 for success and 103 for a bad phone number; 104, the address limit, is
	 * handled for adds only.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case ADD_RECEIVER_ADDRESS:
				// 添加收获地址
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.add_su);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("model", model);
					intent.putExtras(bundle);
					// Sends the saved model back under "model" so the caller can show the new
					// entry.
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				case 104:
					showToast(R.string.receiver_address_more_than);
					break;
				default:
					showToast(R.string.add_fa);
					break;
				}
				break;
			case EDIT_RECEIVER_ADDRESS:
				// 编辑提交服务器
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.common_update_success);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("model", model);
					intent.putExtras(bundle);
					// Echoes the caller's "posi" (-1 if it was absent) so the caller knows which
					// list entry to replace.
					intent.putExtra("posi",
							getIntent().getIntExtra("posi", -1));
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				default:
					showToast(R.string.common_update_failed);
					break;
				}
				break;
			}
		};
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the extras are only read when the map reported
		// success.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_ADDRESS:
				// The map reply gives coordinates as double extras "la" and "lo", defaulting to 0.
				latitude = data.getDoubleExtra("la", 0);
				longitude = data.getDoubleExtra("lo", 0);
				// In add mode model is usually still null here, so the fields alone keep the
				// coordinates until save. In edit mode they are also written into model, because
				// editReceiverAddrss reads them from there.
				if (model != null) {
					model.setLatitude(latitude + "");
					model.setLongitude(longitude + "");
				}

				addressTextView.setText(data.getStringExtra("address"));
				// The map's "details" replaces whatever house number was typed before.
				houseNumberEditText.setText(data.getStringExtra("details"));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_do_adderss:
			// 选择
			Intent intent = new Intent(context, MapActivity.class);
			startActivityForResult(intent, CHOOSE_ADDRESS);
			break;
		case R.id.tv_do_save:
			// 保存
			int type = getIntent().getIntExtra("type", -1);
			switch (type) {
			case 0:
				editReceiverAddrss();
				break;
			case 1:
				addReceiverAddress();
				break;
			}
			break;
		}
	}
}
