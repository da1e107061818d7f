/*
 * Registers a user by phone number. One button requests an SMS verification code; another
 * validates the form and submits it with the device IMEI. Both requests run on new threads and
 * report the parsed response code to handler, which maps it to a toast. A successful code request
 * starts a 120 second countdown on a Timer; the countdown relabels the code button each second and
 * blocks new requests until it ends.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.utils.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @function:注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText telEditText, codeEditText, pwdEditText, surePwdEditText;
	private TextView registerTextView, codeTextView, protocolTextView;
	private CheckBox protocolCheckBox;
	/**
	 * Message what values for handler; the first two carry the response code in arg1.
	 */
	private static final int REGIST = 0;
	private static final int GET_VERIFY_CODE = 1;
	private static final int GET_CODE_AGAIN = 2;
	private static final int AFTER_SECOND = 3;
	/** Seconds left before another code can be requested. */
	private volatile int time;
	/**
	 * Kept so onDestroy can stop the countdown.
	 */
	private Timer timer;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_register, null);
		telEditText = getView(view, R.id.et_register_name);
		codeEditText = getView(view, R.id.et_register_code);
		pwdEditText = getView(view, R.id.et_register_psw);
		surePwdEditText = getView(view, R.id.et_sure_pwd);
		codeTextView = getView(view, R.id.tv_register_code);
		registerTextView = getView(view, R.id.tv_register);
		protocolCheckBox = getView(view, R.id.cb_register_protocol);
		protocolTextView = getView(view, R.id.tv_protocol);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.register);
		registerTextView.setText(R.string.register);
	}

	@Override
	protected void initListeners() {
		registerTextView.setOnClickListener(this);
		codeTextView.setOnClickListener(this);
		protocolTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_code:
			// Requests are ignored while the countdown runs; time starts at 0, so the first
			// request goes through.
			if (time <= 0) {
				getVerifyCode();
			}
			break;
		case R.id.tv_register:
			register();
			break;
		case R.id.tv_protocol:
			Intent intent = new Intent(context, UsingHelpActivity.class);
			intent.putExtra("title", getString(R.string.user_protocol));
			intent.putExtra("mark", "1");
			startActivity(intent);
			break;
		}
	}

	/**
	 * @function:获取验证码
	 */
	private void getVerifyCode() {
		final String user_tel = telEditText.getText().toString().trim();
		if (TextUtils.isEmpty(user_tel)) {
			showToast(R.string.hint_login_name);
		} else if (!WJHFormatUtils.isTel(user_tel)) {
			showToast(R.string.tel_error);
		} else {
			showProgressDialog(R.string.get_verify_coding);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The parsed code goes to handler, which shows -1 as a network error.
					String result = UserDataManger.getVerifyCode(user_tel);
					Message msg = handler.obtainMessage();
					msg.arg1 = JsonParse.getResponceCode(result);
					msg.what = GET_VERIFY_CODE;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * @function:注册
	 */
	private void register() {
		final String user_tel = telEditText.getText().toString().trim();
		final String verify_code = codeEditText.getText().toString().trim();
		final String user_pwd = pwdEditText.getText().toString().trim();
		String sure_pwd = surePwdEditText.getText().toString().trim();
		// The checks run in order and stop at the first failure with its own toast; nothing is
		// sent until all pass.
		if (TextUtils.isEmpty(user_tel)) {
			showToast(R.string.hint_login_name);
		} else if (!WJHFormatUtils.isTel(user_tel)) {
			showToast(R.string.tel_error);
		} else if (TextUtils.isEmpty(verify_code)) {
			showToast(R.string.hint_code);
		} else if (TextUtils.isEmpty(user_pwd)) {
			showToast(R.string.hint_login_psw);
		} else if (TextUtils.isEmpty(sure_pwd)) {
			showToast(R.string.input_sure_psw);
		} else if (!user_pwd.equals(sure_pwd)) {
			showToast(R.string.input_unequal);
		} else if (!protocolCheckBox.isChecked()) {
			showToast(R.string.reed_register);
		} else {
			showProgressDialog(R.string.registering);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only the first password field is sent, since both were checked to be equal.
					String result = UserDataManger.regist(verify_code, CommonUtils.getIMEI(context), "0", user_tel,
							user_pwd);
					Message msg = handler.obtainMessage();
					msg.arg1 = JsonParse.getResponceCode(result);
					msg.what = REGIST;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case REGIST:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.regist_su);
					// Success closes the screen; every other code leaves the form open for another
					// try.
					finish();
					break;
				case 103:
					showToast(R.string.phone_exit);
					break;
				case 105:
					showToast(R.string.code_error);
					break;
				case 106:
					showToast(R.string.code_time_out);
					break;
				default:
					showToast(R.string.regist_fa);
					break;
				}
				break;
			case GET_VERIFY_CODE:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.get_verify_code_su);
					// The countdown starts only after the server accepts the request.
					showTime();
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				default:
					showToast(R.string.get_fa);
					break;
				}
				break;
			case GET_CODE_AGAIN:
				codeTextView.setText(R.string.get_code);
				break;
			case AFTER_SECOND:
				// Seconds left, placed before the suffix text: 120, then 119, down to 1.
				codeTextView.setText(msg.arg1 + getString(R.string.send_latter));
				break;
			}
		};
	};

	/**
	 * Counts down from 120 s, once a second, then allows a new code.
	 */
	private void showTime() {
		time = 120;
		// The task cancels its own timer through this local; the field is for onDestroy.
		final Timer timer = this.timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks show 120 down to 1. After 1 is shown, time is 0 and a click is accepted;
				// the next tick cancels the timer and restores the label, and time ends at -1.
				if (time == 0) {
					timer.cancel();
					handler.sendEmptyMessage(GET_CODE_AGAIN);
				} else {
					handler.obtainMessage(AFTER_SECOND, time, 0).sendToTarget();
				}
				time--;
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops ticks from posting to handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
