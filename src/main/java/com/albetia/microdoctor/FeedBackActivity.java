/*
 * Sends free-text feedback with the stored user id, using "0" when none is stored, so feedback
 * works without a login. The request runs on a worker thread, and the parsed response code goes to
 * a main-thread handler. Code 100 thanks the user and closes the screen, -1 reports a network
 * error, and any other code reports failure while keeping the text for another try.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.ui.BaseActivity;

/**
 * @function:意见反馈
 */
@SuppressLint("HandlerLeak")
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText feedBackEditText;
	private TextView submitTextView;
	private final int FEED_BACK = 0;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_feed_back, null);
		feedBackEditText = getView(view, R.id.et_feed_back);
		submitTextView = getView(view, R.id.tv_submit);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.feed_back);
		// Lets long feedback text scroll inside the field.
		feedBackEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void initListeners() {
		submitTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			feedBack();
			break;
		}
	}

	public void feedBack() {
		final String content = feedBackEditText.getText().toString().trim();
		String userId = UserInfoUtils.getUserInfo(context, "user_id");
		final String userIdStr;
		// TextUtils.isEmpty treats both null and "" as empty, so either case sends "0".
		userIdStr = TextUtils.isEmpty(userId) ? "0" : userId;
		// The text is trimmed first, so whitespace-only input counts as empty and sends nothing.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.feed_back_hint);
		} else {
			showProgressDialog(R.string.submiting);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread. Both arguments are final locals so the Runnable
					// can capture them.
					String result = UserDataManger.feedBack(content, userIdStr);
					int code = JsonParse.getResponceCode(result);
					Message msg = handler.obtainMessage();
					msg.arg1 = code;
					msg.what = FEED_BACK;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Dismissed first, so the dialog closes whatever code comes back.
			dismissProgressDialog();
			switch (msg.what) {
			case FEED_BACK:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.feed_succece);
					// Only success closes the screen. On failure the typed text stays for a retry.
					finish();
					break;
				default:
					showToast(R.string.feed_fail);
					break;
				}
				break;
			}
		};
	};
}
