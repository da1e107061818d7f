/*
 * Resets a password by reusing the registration layout, with the button relabelled and the
 * protocol row hidden. Two server requests, one for a verification code and one for the password
 * update, run on worker threads. Each reports its parsed response code to one shared handler, told
 * apart by the message's what value. A successful code request starts a 120-second countdown on a
 * Timer, whose ticks also post to that handler to relabel the code button. Clicks on that button
 * start a new request only once the countdown has run out. onDestroy cancels any running timer.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.WJHFormatUtils;
import com.albetia.utils.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @function:忘记密码
 * 
 */
public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {
	private EditText telEditText, codeEditText, pwdEditText, surePwdEditText;
	private TextView registerTextView, codeTextView;
	private LinearLayout protocoLayout;
	private static final int UPDATE_PWD = 0; // 修改密码
	private static final int GET_VERIFY_CODE = 1; // 获取验证码
	/**
	 * Posted when the countdown reaches zero, to restore the button's normal label.
	 */
	private static final int GET_CODE_AGAIN = 2;
	/**
	 * Posted on each countdown tick, to show the remaining seconds.
	 */
	private static final int AFTER_SECOND = 3;

	/**
	 * Written by the Timer thread and read on the main thread, hence volatile. Its initial 0 lets
	 * the first code request through.
	 */
	private volatile int time;
	/**
	 * Kept in a field only so onDestroy can cancel it.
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
		protocoLayout = getView(view, R.id.ll_protocol);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.login_forget);
		registerTextView.setText(R.string.sure);
		protocoLayout.setVisibility(View.GONE);
	}

	/**
	 * @function:获取验证码
	 */
	private void getVerifyCode() {
		final String user_tel = telEditText.getText().toString().trim();
		// Checked in this order: the empty check comes first, so only non-empty input reaches the
		// format check.
		if (TextUtils.isEmpty(user_tel)) {
			showToast(R.string.hint_login_name);
		} else if (!WJHFormatUtils.isTel(user_tel)) {
			showToast(R.string.tel_error);
		} else {
			showProgressDialog(R.string.get_verify_coding);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String results = UserDataManger.getVerifyCode(user_tel);
					int code = JsonParse.getResponceCode(results);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.what = GET_VERIFY_CODE;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case UPDATE_PWD:
				// Codes 103 to 106 each map to their own string (tel_error, no_user, code_error,
				// code_time_out), and unlisted codes fall to find_fa.
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.find_su);
					finish();
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				case 104:
					showToast(R.string.no_user);
					break;
				case 105:
					showToast(R.string.code_error);
					break;
				case 106:
					showToast(R.string.code_time_out);
					break;
				default:
					showToast(R.string.find_fa);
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
					// The countdown starts only after the server reports the code as sent (100).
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
				String show = context.getResources().getString(R.string.send_latter);
				// The label is the seconds left followed by the send_latter text, for example 87
				// followed by that string.
				codeTextView.setText(time + show);
				break;
			}
		};
	};

	private void showTime() {
		// With the first run at delay 0 and a 1000 ms period, ticks post AFTER_SECOND while time
		// goes from 120 down to 1. At 0 the task cancels the timer and posts GET_CODE_AGAIN. The
		// final decrement leaves time at -1, which passes onClick's time <= 0 test.
		time = 120;
		// The local final copy lets the task cancel its own timer, and the field copy serves
		// onDestroy.
		final Timer timer = this.timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (time == 0) {
					timer.cancel();
					handler.sendEmptyMessage(GET_CODE_AGAIN);
				} else {
					handler.sendEmptyMessage(AFTER_SECOND);
				}
				time--;
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Null when no code request has succeeded, so nothing was scheduled.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @function:重置密码
	 */
	private void resetPwd() {

		final String user_tel = telEditText.getText().toString().trim();
		final String verify_code = codeEditText.getText().toString().trim();
		final String user_pwd = pwdEditText.getText().toString().trim();
		String sure_pwd = surePwdEditText.getText().toString().trim();

		// The first failing check shows its toast and stops. The request is sent only when all
		// fields are filled, the phone format passes and both passwords match exactly after
		// trimming.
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
		} else {
			showProgressDialog(R.string.finding_psw);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Argument order is verify_code, user_pwd, user_tel.
					String result = UserDataManger.updatePwd(verify_code, user_pwd, user_tel);
					int code = JsonParse.getResponceCode(result);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.what = UPDATE_PWD;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	protected void initListeners() {
		registerTextView.setOnClickListener(this);
		codeTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_code:
			// Ignores clicks while the countdown is running, that is while time is above zero.
			if (time <= 0) {
				getVerifyCode();
			}
			break;
		case R.id.tv_register:
			resetPwd();
			break;
		}
	}
}
