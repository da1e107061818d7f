/*
 * Second step of booking. It shows the shop and service names from the intent, lets the user set a
 * quantity with minus and plus buttons, and pre-fills the phone with the stored login phone. On
 * next it checks the quantity and phone, then forwards everything to OrderPayActivity. The "model"
 * extra must hold a ServiceListModel, because setValueByIntent reads its name during initValues.
 * The id, shop_name, model and time extras are passed through unchanged, alongside the entered
 * contact, phone and buy_num.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;

/**
 * 预约下单 填写界面
 */
public class ShopOrderFillActivity extends BaseActivity implements View.OnClickListener{

	private TextView firstTextView,secondTextView;
	private EditText numEditView;
	private EditText contactEditText,phoneEditText;
	private TextView nextTextView;
	private ImageView cutImageView,addImageView;
	
	private TextView nameTextView,serviceTextView;
	private ServiceListModel model;
	@Override
	protected void initView() {
		// 初始化界面
		View view = View.inflate(context, R.layout.activity_shop_order_fill, null);
		firstTextView = getView(view, R.id.tv_step_first);
		secondTextView = getView(view, R.id.tv_step_second);
		nameTextView = getView(view, R.id.tv_shop_order_name);
		// 预约项目
		serviceTextView = getView(view, R.id.tv_shop_order_service);
		// 减号
		cutImageView = getView(view, R.id.iv_shop_order_cut);
		// 加号
		addImageView = getView(view, R.id.iv_shop_order_add);
		// 预约数量
		numEditView = getView(view, R.id.et_shop_order_num);
		// 联系人名称
		contactEditText = getView(view, R.id.et_shop_order_contact);
		// 联系电话
		phoneEditText = getView(view, R.id.et_shop_order_phone);
		// 下一步
		nextTextView = getView(view, R.id.tv_order_next_step);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.order_fill);
		
		// Step indicator: the first step is drawn small and grey and the second large and blue,
		// marking it as the current step.
		firstTextView.setBackgroundResource(R.drawable.step_small);
		firstTextView.setText(R.string.step_first);
		firstTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
		
		secondTextView.setBackgroundResource(R.drawable.step_big);
		secondTextView.setText(R.string.appointment);
		secondTextView.setTextColor(getResources().getColor(R.color.common_blue));
		
		model = (ServiceListModel) getIntent().getSerializableExtra("model");
		
		setValueByIntent();
	}

	@Override
	protected void initListeners() {
		//减号
		cutImageView.setOnClickListener(this);
		//加号
		addImageView.setOnClickListener(this);
		//下一步
		nextTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//减号
		case R.id.iv_shop_order_cut:
			// An empty field counts as 0, and the count is lowered only while above 1. For
			// example, 2 becomes 1, but 1 stays 1.
			int cut = 0;
			if (!TextUtils.isEmpty(numEditView.getText().toString())) {
				cut = Integer.valueOf(numEditView.getText().toString().trim());
			}
			if (cut > 1) {
				cut --;
				numEditView.setText(cut+"");
			}
			break;
		//加号
		case R.id.iv_shop_order_add:
			// An empty field counts as 0, so the first tap of plus shows 1.
			int add = 0;
			if (!TextUtils.isEmpty(numEditView.getText().toString())) {
				add = Integer.valueOf(numEditView.getText().toString().trim());
			}
			add ++;
			numEditView.setText(add+"");
			break;
		//下一步
		case R.id.tv_order_next_step:
			
			int num = 0;
			if (!TextUtils.isEmpty(numEditView.getText().toString())) {
				num = Integer.valueOf(numEditView.getText().toString().trim());
			}
			// The quantity must be positive and a phone must be entered; the contact name may be
			// left empty.
			if (num <= 0) {
				TipUtils.showToast(context, R.string.hint_order_num);
				return ;
			}
			if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
				TipUtils.showToast(context, R.string.input_order_phone);
				return ;
			}

			Intent intent = new Intent(context, OrderPayActivity.class);
			intent.putExtra("mark", 1);
			// These are the values this screen received, copied straight through to the payment
			// screen.
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("shop_name", getIntent().getStringExtra("shop_name"));
			intent.putExtra("model", getIntent().getSerializableExtra("model"));
			intent.putExtra("time", getIntent().getStringExtra("time"));
			//联系人
			intent.putExtra("contact", contactEditText.getText().toString().trim());
			//手机号
			intent.putExtra("phone", phoneEditText.getText().toString().trim());
			//预约数量
			intent.putExtra("buy_num", num+"");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	//赋值
	private void setValueByIntent() {
		nameTextView.setText(getIntent().getStringExtra("shop_name"));
		serviceTextView.setText(model.getItem_name());
		//用户登录名
		Log.i("xiao", "login=="+UserInfoUtils.getUserInfo(context, "user_tel"));
		// Pre-fills the phone with the stored login phone, which the user can still edit before
		// continuing.
		phoneEditText.setText(UserInfoUtils.getUserInfo(context, "user_tel"));
	}

}
