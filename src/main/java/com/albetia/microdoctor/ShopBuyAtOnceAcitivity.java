/*
 * Shows one goods item with an editable quantity and a delivery address, and places a direct order
 * for it. The goods come from the "model" extra. A worker thread fetches the default address, and
 * the handler shows it unless the user has already picked one. Every quantity change recomputes
 * totalMoney. Confirming in a dialog calls addOrder, which posts the order on another worker
 * thread. On code 100 the handler opens the payment screen with the order number and the
 * two-decimal total, then closes this screen.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.GoodsDetailsModel;
import com.albetia.microdoctor.model.ReceiverAddressModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.microdoctor.utils.WJHTextUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;
import com.albetia.utils.view.RoundImageView;

public class ShopBuyAtOnceAcitivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	
	/**
	 * The handler dispatches messages by these what values; GET_CHOOSE_ADDRESS is used only as the
	 * request code for the address picker.
	 */
	private static final int GET_DEFAULT_ADDRESS = 0;
	private static final int GET_CHOOSE_ADDRESS = 1;
	private static final int ADD_ORDER = 3;

	private GoodsDetailsModel goodsModel;
	
	private TextView totalMoneyTextView;
	private TextView sureTextView;
	private RelativeLayout addressLayout;
	private RelativeLayout showAddressLayout;
	private TextView chooseAddressTextView;
	private TextView addressTextView;
	private TextView consigneeTextView;
	private TextView telTextView;
	private TextView memoTextView;
	
	
	
	/**
	 * After each quantity edit this holds the unit price times the quantity, and it is the amount
	 * passed to the payment screen.
	 */
	private float totalMoney = 0.0f;
	
	/**
	 * Stays null until a default address arrives with code 100 or one is picked; addOrder refuses
	 * to run while it is null.
	 */
	private ReceiverAddressModel model;
	
	
	RoundImageView imageView;
	TextView nameTextView;
	TextView priceTextView;
	EditText numEditText;
	ImageView reduceImageView;
	ImageView addImageView;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog, whichever branch follows.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DEFAULT_ADDRESS:
				// An address picked before the default arrived stays chosen.
				if (model != null) {
					break;
				}
				// Code 100 means an address came back; any other code hides the address block and
				// shows the choose prompt.
				switch (msg.arg1) {
				case 100:
					model = (ReceiverAddressModel) msg.obj;
					setAddressInfo(true);
					break;

				default:
					setAddressInfo(false);
					break;
				}
				break;
				
			case ADD_ORDER:
				switch (msg.arg1) {
				case 100://下单成功
					Intent intent = new Intent(context, GoodsPayActivity.class);
					intent.putExtra("order_sn", msg.obj+"");
					// Sent as the two-decimal text that is shown.
					intent.putExtra("total", WJHFormatUtils.setDecimalCount(totalMoney, 2));
					intent.putExtra("goods_name", goodsModel.getGoods_name());
					startActivity(intent);
					// Closing this screen means going back from payment skips the order form.
					finish();
					break;
					
				case -1://网络异常
					showToast(R.string.net_error);
					break;

				default://下单失败
					showToast(R.string.order_failed);
					break;
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_shop_buy_at_once, null);
		
		totalMoneyTextView = getView(view, R.id.tv_sbao_total_money);
		sureTextView = getView(view, R.id.tv_sbao_sure);
		addressLayout = getView(view, R.id.rl_icac_choose_address);
		showAddressLayout = getView(view,  R.id.rl_icac_show_address);
		chooseAddressTextView = getView(view, R.id.tv_icac_choose_address);
		addressTextView = getView(view, R.id.tv_icac_address);
		consigneeTextView = getView(view, R.id.tv_icac_consignee);
		telTextView = getView(view, R.id.tv_icac_tel);
		memoTextView = getView(view, R.id.et_fsso_memo);
		
		imageView = getView(view, R.id.img_sbao);
		nameTextView = getView(view, R.id.tv_sbao_name);
		priceTextView = getView(view, R.id.tv_sbao_price);
		numEditText = getView(view, R.id.et_sbao_num);
		reduceImageView = getView(view, R.id.img_sbao_reduce);
		addImageView = getView(view, R.id.img_sbao_add);
		
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.shop_buy_at_once);
		
		// Without the extra, no goods info or total is shown, though the default address is still
		// fetched.
		goodsModel = (GoodsDetailsModel) getIntent().getSerializableExtra("model");
		
		if(goodsModel != null){
			setGoodsInfo();
		}
		getDefaultAddress();
	}

	@Override
	protected void initListeners() {
		addressLayout.setOnClickListener(this);
		sureTextView.setOnClickListener(this);
		
		addImageView.setOnClickListener(this);
		reduceImageView.setOnClickListener(this);
		numEditText.addTextChangedListener(this);
	}

	private void setGoodsInfo() {
		// Shows the last entry of the goods photo list, with a default drawable as placeholder.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.default_image,
				goodsModel.getGoodsphotoslist().get(goodsModel.getGoodsphotoslist().size() - 1).getSoure_img(), imageView);
		nameTextView.setText(goodsModel.getGoods_name());
		String priceStr = String.format(getString(R.string.shop_car_price_format), goodsModel.getPresent_price());
		priceTextView.setText(priceStr);
		
		// The quantity starts at 1, so the total starts at the unit price.
		numEditText.setText("1");
		if(!TextUtils.isEmpty(goodsModel.getPresent_price())){
			totalMoney = Float.parseFloat(goodsModel.getPresent_price());
			setTotalMoney(0.0f);
		}
	}
	
	
	/**
	 * Moves totalMoney by changeMoney and shows it. afterTextChanged sets it to the unit price times
	 * the quantity, typed or set by add and reduce: price 12.5 and quantity 3 give 37.5.
	 */
	private void setTotalMoney(float changeMoney) {
		totalMoney += changeMoney;
		String totalMoneyFormat = WJHFormatUtils.setDecimalCount(totalMoney, 2);
		
		String totalMoneyStr = String.format(getString(R.string.common_money_first_format), totalMoneyFormat);
		// Colours characters 0 to 3 of the formatted money text black.
		WJHTextUtils
				.setTextColor(
						totalMoneyTextView,
						totalMoneyStr,
						getResources().getColor(R.color.common_black), 0, 3);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A picked address is shown at once, and from then on a late default-address reply is
			// ignored because model is set.
			case GET_CHOOSE_ADDRESS:
				model = (ReceiverAddressModel) intent.getSerializableExtra("address_model");
				setAddressInfo(true);
				break;

			}
		}
	}
	/**
	 * 获取默认地址
	 */
	private void getDefaultAddress() {
		// The user id is read on the main thread before the worker starts.
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			public void run() {
				String result = UserDataManger.getDefaultAddress(userId);
				// The handler takes the parsed address as the model only when the code is 100.
				ReceiverAddressModel address = ModelUtils.getModel("code", "result", ReceiverAddressModel.class, result, true);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1  = code;
				msg.obj = address;
				msg.what = GET_DEFAULT_ADDRESS;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void setAddressInfo(Boolean haveDefault) {
		if (haveDefault) {
			showAddressLayout.setVisibility(View.VISIBLE);
			chooseAddressTextView.setVisibility(View.GONE);
			consigneeTextView.setText(String.format(getString(R.string.address_name), model.getConsignee()));
			telTextView.setText(model.getTel_phone());
			addressTextView.setText(String.format(getString(R.string.accept_address), model.getAddress()+model.getHouse_number()));
		}else{
			showAddressLayout.setVisibility(View.GONE);
			chooseAddressTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 下单
	 */
	private void addOrder(){
		// Both an address model and its id are needed; otherwise the user is told to choose an
		// address and no request is sent.
		if (model != null && model.getAddress_id() != null) {
			final String userId = UserInfoUtils.getUserInfo(context, "user_id");
			final String addressId = model.getAddress_id();
			// Every order field is captured on the main thread, so the worker never reads the
			// views.
			final String goodsId = goodsModel.getGoods_id();
			final  String memo = memoTextView.getText().toString().trim();
			final String buyNum = numEditText.getText().toString().trim();
			
			new Thread(new Runnable() {
				public void run() {
					String result = UserDataManger.addOrderNow(goodsId, addressId, userId, buyNum, memo);
					int code = JsonParse.getResponceCode(result);
					String order_sn = "";
					// For any other code order_sn stays empty; the handler reads it only on 100.
					if (code == 100) {
						order_sn = JsonParse.getResult(result, "result", "order_sn", 1);
					}
					Message msg = handler.obtainMessage();
					msg.what = ADD_ORDER;
					msg.arg1 = code;
					msg.obj = order_sn;
					handler.sendMessage(msg);
				}
			}).start();
		}else{
			showToast(R.string.choose_address);
		}
	}
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String num_str = numEditText.getText().toString().trim();
		// An empty field is reset to 1, and that new text runs this method again with a valid
		// quantity.
		if(TextUtils.isEmpty(num_str)){
			numEditText.setText("1");
		}else if(num_str.length()>1&&num_str.startsWith("0")){
			numEditText.setText(num_str.substring(1));
		}else if(!TextUtils.isEmpty(goodsModel.getPresent_price())){
			totalMoney = Float.parseFloat(goodsModel.getPresent_price()) * Float.parseFloat(num_str);
			setTotalMoney(0.0f);
		}

		// Moves the cursor to the end, since replacing the text would otherwise leave it
		// elsewhere.
		numEditText.setSelection(numEditText.getText().toString().trim().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_sbao_reduce:
			// Reduce stops at 1 and shows a toast instead of going lower; the new text goes
			// through afterTextChanged, which recomputes the total.
			int num = Integer.parseInt(numEditText.getText().toString().trim());
			if(num>1){
				numEditText.setText((num-1)+"");
			}else{
				TipUtils.showToast(context, R.string.buy_count_less);
			}
			break;
			
		case R.id.img_sbao_add:
			int num_add = Integer.parseInt(numEditText.getText().toString()
					.trim());
		
			// As with reduce, setting the text fires afterTextChanged, which recomputes totalMoney
			// from the new quantity.
			numEditText.setText((num_add + 1) + "");
			break;
		case R.id.tv_sbao_sure:
			// The order is placed only from the confirming choice; the other choice just dismisses
			// the dialog.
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

		case R.id.rl_icac_choose_address:
			Intent intent = new Intent(this,MyAddressActivity.class);
			// This flag opens the address list in choose mode, and the chosen address returns to
			// onActivityResult under GET_CHOOSE_ADDRESS.
			intent.putExtra("choose_receive_address", true);
			startActivityForResult(intent,GET_CHOOSE_ADDRESS);
			break;
		}
	}
}
