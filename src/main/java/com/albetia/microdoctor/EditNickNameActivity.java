/*
 * Edits the user's nickname, pre-filled from stored user info and submitted from the title bar's
 * "more" text. Input that is empty after trimming is refused with a toast. Otherwise a worker
 * thread calls userInfoEdit with the stored user id, the new name and "1", parses the response
 * code and posts it to the handler. On the main thread the handler closes the progress dialog. On
 * code 100 it stores the name locally, returns RESULT_OK and finishes. On -1 it reports a network
 * error, and any other code reports failure.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.BaseActivity;

/**
 * @function:编辑昵称
 */
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {
	private static final int UPDATE_NICK_NAME = 0;
	private EditText nickNameEditText;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_edit_nick_name, null);
		nickNameEditText = getView(view, R.id.et_edit_nick_name);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.edit_nick_name);
		moreBaseTextView.setText(R.string.edit);
		// Takes DensityUtils.dip2px's result for 10 and uses half of it as padding on every side,
		// so a result of 20 gives 10 on each side.
		int textSize = DensityUtils.dip2px(context, 10);
		moreBaseTextView.setPadding(textSize / 2, textSize / 2, textSize / 2, textSize / 2);
		// The single-argument setTextSize is in scaled pixels.
		moreBaseTextView.setTextSize(16);
		moreBaseTextView.setTextColor(getResources().getColor(R.color.white));
		nickNameEditText.setText(UserInfoUtils.getUserInfo(context, "nick_name"));
	}

	@Override
	protected void initListeners() {
		moreBaseTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_base_top_more:
			editNickName();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取编辑用户昵称
	 */
	private void editNickName() {
		// Both values are final so the anonymous Runnable can capture them.
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		final String content = nickNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.hint_nick_name);
		} else {
			showProgressDialog(R.string.updating);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread because Android does not allow network calls on
					// the main thread.
					String result = UserDataManger.userInfoEdit(userId, content, "1");
					int code = JsonParse.getResponceCode(result);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					// Carries the submitted text with the result, so any typing while the request
					// runs does not change what gets saved.
					msg.obj = content;
					msg.what = UPDATE_NICK_NAME;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed before the code is examined, so every outcome, including failures, closes
			// the dialog.
			dismissProgressDialog();
			switch (msg.what) {
			case UPDATE_NICK_NAME:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.update_success);
					// Saves the nickname that the request sent, which the server accepted.
					UserInfoUtils.saveUserInfo(context, "nick_name", (String) msg.obj);
					// Lets a caller that started this screen for a result know that the nickname
					// changed.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					showToast(R.string.update_failed);
					break;
				}
				break;
			}
		};
	};

}
