/*
 * Changes the user's password. The three fields are checked locally first, and then the request
 * goes to the server on a background thread using the stored user_id. The response code comes back
 * through the Handler, which closes the screen on 100 and shows a toast for any other result.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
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

/**
 * 修改密码界面
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldPwdEditText,newPwdEditText,surePwdEditText;
	private TextView sureTextView;
	/**
	 * This is the only message type sent, so every message the handler receives is a
	 * password-update reply.
	 */
	private final int UPDATE_PWD=1;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed at once because updatePwd always shows it before starting
			// the request.
			dismissProgressDialog();
			switch (msg.what) {
			case UPDATE_PWD:
				switch (msg.arg1) {
				case 100:
					showToast(R.string.update_success);
					finish();
					break;
				// Here 103 means the old password was wrong, whereas UpdatePhoneActivity treats
				// 103 as a phone error.
				case 103:
					showToast(R.string.old_error);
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
		};
	};
	@Override
	protected void initView() {
		View view=View.inflate(context, R.layout.activity_update_pwd, null);
		oldPwdEditText=getView(view, R.id.et_old_pwd);
		newPwdEditText=getView(view, R.id.et_new_pwd);
		surePwdEditText=getView(view, R.id.et_sure_new_pwd);
		sureTextView=getView(view, R.id.tv_sure);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.update_pwd);
		
	}

	@Override
	protected void initListeners() {
		sureTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only sureTextView registers this listener, so every click here is the confirm button.
		updatePwd();
	}
	public void updatePwd(){
		final String sure_pwd=surePwdEditText.getText().toString().trim();
		// All values are trimmed, so leading and trailing spaces are dropped before they are
		// compared and sent.
		final String new_pwd=newPwdEditText.getText().toString().trim();
		final String old_pwd=oldPwdEditText.getText().toString().trim();
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		
		// Checks run in order and only the first failure is shown. For example, new "abc" with
		// confirm "abd" shows input_unequal and no request is made.
		if (TextUtils.isEmpty(old_pwd)) {
			showToast(R.string.input_old_pwd);
		}else if (TextUtils.isEmpty(new_pwd)) {
			showToast(R.string.input_new_pwd);
		}else if (TextUtils.isEmpty(sure_pwd)) {
			showToast(R.string.input_sure_new_pwd);
		}else if (!new_pwd.equals(sure_pwd)) {
			showToast(R.string.input_unequal);
		}else {
			showProgressDialog(R.string.updating);
			new Thread(new Runnable() {	
				@Override
				public void run() {
					String result=UserDataManger.updateUserPwd(new_pwd, old_pwd, user_id);
					int code=JsonParse.getResponceCode(result);
					Log.i("chh", "update pwd result ==="+result);
					Message msg=handler.obtainMessage();
					msg.what=UPDATE_PWD;
					msg.arg1=code;
					handler.sendMessage(msg);
				}
			}).start();
		}
		
	}

}
