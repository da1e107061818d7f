/*
 * Runs a two-step phone number change: the user first verifies the current number with an SMS
 * code, and then the same form is reused to bind a new number. Each server call runs on its own
 * background thread. The thread posts a Message whose what names the request and whose arg1 holds
 * the response code parsed by JsonParse, and the Handler turns that code into a toast or a screen
 * change on the main thread. The is_update flag decides which request the confirm button sends. A
 * Timer counts secondsLeft down once a code has been sent, and onDestroy cancels it. On success
 * the new number is saved and returned to the caller with RESULT_OK.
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
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证旧手机号界面，同时修改绑定手机号
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener{
	private EditText phoneEditText;
	private TextView getCodeTextView,sureTextView;
	private EditText codeEditText;
	/**
	 * These are message "what" values that tell the handler which request a reply belongs to;
	 * SHOW_TIME marks a countdown tick rather than a server reply.
	 */
	private final	int VERIFY=1,GET_CODE=2,SHOW_TIME=3,UPDATE_PHONE=4;
	//显示是否可以获取验证码
	private Timer timer ;
	//倒计时秒数
	private int secondsLeft  =0;
	/**
	 * This stays false while the old number is being verified and becomes true only after a verify
	 * reply of 100; it then routes the confirm button to updatePhone and changes the text shown
	 * when the countdown ends.
	 */
	private boolean is_update=false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Every message but a countdown tick first dismisses the progress dialog.
		public void handleMessage(android.os.Message msg) {
			if (msg.what != SHOW_TIME) {
				dismissProgressDialog();
			}
			switch (msg.what) {
			case VERIFY:
				switch (msg.arg1) {
				// On success the form switches to binding mode: the phone field is unlocked and
				// emptied for the new number, and the code is cleared. The countdown is reset to
				// zero under the same lock the timer task uses, so the task stops on its next tick
				// and a fresh code can be requested at once.
				case 100:
					showToast(R.string.verify_su);
					is_update=true;
				titleBaseTextView.setText(R.string.bound_phone);
				phoneEditText.setEnabled(true);
				phoneEditText.setText("");
				codeEditText.setText("");
				synchronized (UpdatePhoneActivity.this) {
					secondsLeft=0;
				}
				getCodeTextView.setText(R.string.get_code);
				sureTextView.setText(R.string.bound);
				break;
				case 104:
					showToast(R.string.code_time_out);
					break;
				case 101:
					showToast(R.string.code_error);
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				case -1:
					showToast(R.string.net_error);
					break;

				default:
					showToast(R.string.verify_fa);
					break;
				}
				break;
			case GET_CODE:
				switch (msg.arg1) {
				case 100:
					showToast(R.string.get_verify_code_su);
					// The countdown starts only after a successful send, so a failed request
					// leaves the get-code button usable right away.
					showTime();
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.get_fa);
					break;
				}
				break;
			case SHOW_TIME:
				// At zero the button label depends on the step: get_code after verification has
				// switched to binding, send_again while still verifying.
				if(secondsLeft == 0){
					if (is_update) {
						getCodeTextView.setText(R.string.get_code);
					}else{
					getCodeTextView.setText(R.string.send_again);
					}
				}else{
					// For example, with 57 seconds left the label reads 57 followed by the
					// send_latter text.
					getCodeTextView.setText(secondsLeft + getString(R.string.send_latter));
				}
				break;
			case UPDATE_PHONE:
				switch (msg.arg1) {
				case 100:
					showToast(R.string.update_success);
				// The trimmed new number is stored under "user_tel" and returned under the "phone"
				// extra, which UserInfoActivity reads in onActivityResult.
				UserInfoUtils.saveUserInfo(context, "user_tel", phoneEditText.getText().toString().trim());
				Intent intent=new Intent();
				intent.putExtra("phone",phoneEditText.getText().toString().trim());
				Log.i("chh", "phone==="+phoneEditText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
				case 104:
					showToast(R.string.code_time_out);
					break;
				case 101:
					showToast(R.string.code_error);
					break;
				case 103:
					showToast(R.string.tel_error);
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				
				default:
					showToast(R.string.update_failed);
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
		View view=View.inflate(context, R.layout.activity_update_phone, null);
		phoneEditText=getView(view, R.id.et_log_phone);
		getCodeTextView=getView(view, R.id.tv_get_verify_code);
		codeEditText=getView(view, R.id.et_verify_code);
		sureTextView=getView(view, R.id.tv_sure);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.safety_verify);
		// The field is filled from the caller's "user_tel" extra and locked, so the first code
		// always goes to the current number.
		phoneEditText.setText(getIntent().getStringExtra("user_tel"));
		phoneEditText.setEnabled(false);
	}

	@Override
	protected void initListeners() {
		getCodeTextView.setOnClickListener(this);
		sureTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_verify_code:
			// Clicks are ignored while secondsLeft is above zero, which blocks repeat requests
			// during the countdown.
			if (secondsLeft <=0){
				String user_tel=
						phoneEditText.getText().toString().trim();
				if (TextUtils.isEmpty(user_tel)) {
					showToast(R.string.hint_login_name);
				}else{
					//获取验证码
					getVerifyCode();
				}
			}				
			
			break;
		case R.id.tv_sure:
			if (is_update) {
				updatePhone();
			}else{
				//验证
				safetyVerify();
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * Checks that both the phone and code fields are non-empty, in that order, then sends the bind
	 * request off the main thread; the reply returns as UPDATE_PHONE.
	 */
	private void updatePhone() {		
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		final String user_tel = 
				phoneEditText.getText().toString().trim();
		final String code = 
				codeEditText.getText().toString().trim();
		
		//判断手机号能否为空
		if (TextUtils.isEmpty(user_tel)) {
			showToast(R.string.hint_login_name);
			//判断验证码能否为空
		}else if (TextUtils.isEmpty(code)) {
			showToast(R.string.hint_code);
		}else {
			showProgressDialog(R.string.updating);
			new Thread(new Runnable() {	
				@Override
				public void run() {
					String result = UserDataManger.updatePhone(code,user_tel, user_id);
					int code=JsonParse.getResponceCode(result);
					Log.i("chh", "update result ==="+result);
					Message msg=handler.obtainMessage();
					msg.what=UPDATE_PHONE;
					msg.arg1=code;
					handler.sendMessage(msg);
				}
			}).start();
		}
		
	}

	/**
	 * Takes the number from the launching intent rather than from the field, so verification
	 * always checks the original number.
	 */
	private void safetyVerify() {
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		final String user_tel = 
				getIntent().getStringExtra("user_tel");
		final String code = 
				codeEditText.getText().toString().trim();
		
		//判断验证码能否为空
		if (TextUtils.isEmpty(code)) {
			showToast(R.string.hint_code);
		}else {
			showProgressDialog(R.string.verifying);
			new Thread(new Runnable() {	
				@Override
				public void run() {
					String result = UserDataManger.safetyVerify(user_id, code, user_tel);
					int code=JsonParse.getResponceCode(result);
					Log.i("chh", "safety result ==="+result);
					Message msg=handler.obtainMessage();
					msg.what=VERIFY;
					msg.arg1=code;
					handler.sendMessage(msg);
				}
			}).start();
		}
		
	}
	
	/**
	 * Reads the field on the main thread before the worker starts, because the worker must not
	 * touch views; the reply returns as GET_CODE.
	 */
	public void getVerifyCode(){
		final String user_tel=phoneEditText.getText().toString().trim();
		new Thread(new Runnable() {		
			@Override
			public void run() {
				String result=UserDataManger.getVerifyCode(user_tel);
			int code=	JsonParse.getResponceCode(result);
			Log.i("chh", "verify code result is===="+result);
			Message msg=handler.obtainMessage();
			msg.arg1=code;
			msg.what=GET_CODE;
			handler.sendMessage(msg);
			}
		}).start();

	}
	/**
	 * 启动线程开始倒计时
	 */
	public void showTime(){
		//120秒
		secondsLeft=120;
		//显示计时器
		if (timer != null) {
			// Cancels any earlier timer so that two tasks never decrement secondsLeft at the same
			// time.
			timer.cancel();
		}
		timer=new Timer();
		// The period is 1000 ms with no initial delay. Starting from 120, the first tick runs at
		// once and shows 119; the count reaches 0 after 120 ticks, and the next tick cancels the
		// timer and posts the final label.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Locks on the activity, the same monitor the verify-success branch holds when it
				// resets secondsLeft.
				synchronized (UpdatePhoneActivity.this) {
					if(secondsLeft==0){
						//停止计时
						timer.cancel();
						//发送消息更新UI
						handler.sendEmptyMessage(SHOW_TIME);
					}else{
						//秒数减一
						secondsLeft--;
						//发送消息更新UI
						handler.sendEmptyMessage(SHOW_TIME);
					}
				}
			}
		},0,1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so no SHOW_TIME messages are posted after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
