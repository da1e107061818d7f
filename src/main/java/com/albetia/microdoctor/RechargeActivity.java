/*
 * Recharge screen: the user enters an amount and picks Alipay or WeChat, and confirming asks the
 * server for an order on a worker thread. On code 100 the handler passes the order number and
 * amount to the chosen payment helper. AlipayTools is given the same handler, and its SDK_PAY_FLAG
 * replies are only logged.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.tools.AlipayTools;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WJHTextUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.BaseActivity;

import net.sourceforge.simcpux.WXPayTools;

/**
 * 充值页面
 * 
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * what value for the server's recharge reply, kept apart from AlipayTools.SDK_PAY_FLAG in the
	 * same handler.
	 */
	private static final int RECHARGE = 0;

	/** 充值金额的输入框 */
	private EditText rechargeCountEditText;

	/** 确认充值按钮 */
	private TextView sureRechargeTextView;

	private RadioButton aliRechargeButton, wxRechargeButton;

	@Override
	protected void initView() {
		View view=View.inflate(context, R.layout.activity_recharge, null);
		rechargeCountEditText = getView(view,R.id.et_recharge_money_count);
		sureRechargeTextView = getView(view,R.id.tv_recharge_sure);
		aliRechargeButton = getView(view,R.id.rb_recharge_alipay);
		wxRechargeButton = getView(view,R.id.rb_recharge_wx);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(getString(R.string.recharge));
		String aliStr = getString(R.string.ali_recharge);
		String wxStr = getString(R.string.wx_recharge);
		// Styles both labels at 16sp (converted to pixels) in common black, passing the bounds 0–6
		// for the Alipay label and 0–4 for the WeChat label.
		WJHTextUtils.setTextSizeAndColor(aliRechargeButton, aliStr,
				DensityUtils.sp2px(context, 16),
				getResources().getColor(R.color.common_black), 0, 6);
		WJHTextUtils.setTextSizeAndColor(wxRechargeButton, wxStr,
				DensityUtils.sp2px(context, 16),
				getResources().getColor(R.color.common_black), 0, 4);
	}

	@Override
	protected void initListeners() {
		sureRechargeTextView.setOnClickListener(this);
	}

	/**
	 * 充值的方法
	 */
	private void recharge() {
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		final String rechargeAmount = rechargeCountEditText.getText().toString()
				.trim();
		// Only emptiness is checked before the dialog is shown and the request sent.
		if (TextUtils.isEmpty(rechargeAmount)) {
			showToast(R.string.input_pay_moneys);
			return;
		}
		// 显示进度框
		showProgressDialog(R.string.recharging);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.recharge(rechargeAmount, userId);
				int code = JsonParse.getResponceCode(result);
				// Stays empty unless the server answered 100 and an order number was parsed.
				String order_no = "";
				if (code == 100) {
					order_no = JsonParse
							.getResult(result, "result", "order_no", 1);
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.obj = order_no;
				msg.what = RECHARGE;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, including SDK_PAY_FLAG replies from
			// AlipayTools.
			dismissProgressDialog();
			switch (msg.what) {
			case RECHARGE:
				// 充值
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					// The payment method and amount are read when the reply arrives, not when
					// confirm was tapped. Alipay is used whenever WeChat is not checked.
					if (wxRechargeButton.isChecked()) { // 微信支付
						WXPayTools
								.getInstance(context)
								.pay(context, (String) msg.obj,
										rechargeCountEditText.getText()
												.toString().trim(),
										getString(R.string.recharge));
					} else { // 支付宝
						AlipayTools
								.pay(RechargeActivity.this,
										handler,
										getString(R.string.recharge),
										getString(R.string.recharge),
										rechargeCountEditText.getText()
												.toString().trim(), (String) msg.obj);
					}
					break;
				default:
					showToast(R.string.recharge_fa);
					break;
				}
				break;
			// AlipayTools posts its payment result to this handler under SDK_PAY_FLAG, and it is
			// only logged.
			case AlipayTools.SDK_PAY_FLAG:
				Log.i("xiao", "result==" + msg.obj);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recharge_sure:
			recharge();
			break;
		}
	}
}
