/*
 * Checks the phone and password, then runs the login request on a background thread and passes the
 * server's response code back to the UI thread through a Handler. The worker stores the parsed
 * UserInfoModel in a field before it posts the message. The handler reads that model only on
 * success, saves it with the phone number, returns RESULT_OK and finishes. The register and
 * forgot-password buttons open other activities.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.UserInfoModel;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;

/**
 * 描述: 登陆页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The msg.what tag for a login reply, the only message this handler acts on.
	 */
	private static final int LOGIN = 0;
	private EditText phoneEditText, pwdEditText;
	private TextView loginTextView, regisTextView, forgetTextView;
	/**
	 * Written on the worker thread before the message is sent, and read in handleMessage only when
	 * the code is 100.
	 */
	private UserInfoModel model;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every outcome, before the result toast.
			dismissProgressDialog();
			switch (msg.what) {
			case LOGIN:
				// arg1 holds the code parsed from the reply; any code not listed, e.g. 105, falls
				// to the generic login-failed toast.
				switch (msg.arg1) {
				case 100:// 请求成功
					TipUtils.showToast(context, R.string.login_su);
					UserInfoUtils.saveUserInfo(context, model);
					// The phone is read again from the field when the reply arrives, not taken
					// from the value that was sent.
					UserInfoUtils.saveUserInfo(context, "user_tel",
							phoneEditText.getText().toString().trim());
					// Lets the activity that started this one for a result see a successful login.
					setResult(RESULT_OK);
					finish();
					break;
				case 103:// 手机号错误
					TipUtils.showToast(context, R.string.tel_error);
					break;
				case 104:// 密码错误
					TipUtils.showToast(context, R.string.psw_error);
					break;
				case -1:// 网络错误
					TipUtils.showToast(context, R.string.net_error);
					break;
				default:
					TipUtils.showToast(context, R.string.login_fa);
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_login, null);
		phoneEditText = getView(view, R.id.et_login_phone);
		pwdEditText = getView(view, R.id.et_login_pwd);
		loginTextView = getView(view, R.id.tv_login_login);
		regisTextView = getView(view, R.id.tv_login_regist);
		forgetTextView = getView(view, R.id.tv_login_forget);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.login);
	}

	@Override
	protected void initListeners() {
		loginTextView.setOnClickListener(this);
		regisTextView.setOnClickListener(this);
		forgetTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Used only by the register and forgot-password cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_login_login:
			login();
			break;
		case R.id.tv_login_regist:
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_forget:
			intent.setClass(context, ForgetPswActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void login() {
		final String phone = phoneEditText.getText().toString().trim();
		// Checks run in order: empty phone, then phone format, then empty password; the first
		// failure shows its toast and no request is sent.
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.input_phone);
		} else if (!WJHFormatUtils.isTel(phone)) {
			showToast(R.string.tel_error);
		} else {
			final String pwd = pwdEditText.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showToast(R.string.input_pwd);
			} else {
				// Location comes from saved user info under "la" and "lo"; the device id is the
				// IMEI.
				final String la = UserInfoUtils.getUserInfo(context, "la");
				final String lo = UserInfoUtils.getUserInfo(context, "lo");
				final String device_token = CommonUtils.getIMEI(context);
				showProgressDialog(R.string.logining);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A blocking network call, kept off the UI thread; "0" is passed as a
						// fixed argument.
						String result = UserDataManger.login(la, lo,
								device_token, "0", phone, pwd);
						int code = JsonParse.getResponceCode(result);
						// Parsed for every reply, though the handler uses it only on code 100.
						model = ModelUtils.getModel("code", "result",
								UserInfoModel.class, result, true);
						Message msg = handler.obtainMessage();
						msg.what = LOGIN;
						msg.arg1 = code;
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}
}
