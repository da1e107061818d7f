/*
 * Submits either a rated comment or a complaint on an order, chosen by the "is_complaint" extra,
 * which also hides the rating row and relabels the screen. Submit rejects blank text, shows a
 * progress dialog and sends the request on a background thread. The response code travels to the
 * handler as arg1, and the handler shows a toast for it; code 100 sets RESULT_OK and finishes.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;

/**
 * 添加评论和投诉
 *
 */
@SuppressLint("HandlerLeak")
public class CommAddActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	/**
	 * Message types that tell the handler which request replied, since both paths share one
	 * handler.
	 */
	private static final int ADD_COMMENT = 0x00;
	private static final int ADD_COMPLAINT = 0x01;
	private RatingBar ratingBar;
	private EditText commentEditText;
	private TextView sureTextView;
	private LinearLayout gradeLayout;
	private boolean is_complaint = false;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_comm_add, null);
		ratingBar = getView(view, R.id.rt_comment);
		commentEditText = getView(view, R.id.et_comment);
		sureTextView = getView(view, R.id.tv_comm_add);
		gradeLayout = getView(view, R.id.ll_comm_grade);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		is_complaint = getIntent().getBooleanExtra("is_complaint", false);
		if (is_complaint) {
			titleBaseTextView.setText(R.string.order_complaint);
			commentEditText.setHint(R.string.complaint_content);
			// Complaints carry no score, so the rating row is hidden.
			gradeLayout.setVisibility(View.GONE);
			sureTextView.setText(R.string.submit_comlaint);
		} else {
			titleBaseTextView.setText(R.string.order_comment);
		}
	}

	@Override
	protected void initListeners() {
		ratingBar.setOnRatingBarChangeListener(this);
		sureTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comm_add:
			// Whitespace-only text counts as empty, and both modes show the same prompt.
			if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
				TipUtils.showToast(context, R.string.comment_content);
			} else {
				if (is_complaint) {
					addComplaint();
				} else {
					addComment();
				}
			}
			break;
		}
	}

	// rating回调
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	}

	// 评论
	private void addComment() {
		showProgressDialog(R.string.submiting);
		// Values are read on the main thread before the worker starts and captured as finals for
		// the runnable.
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		final String order_id = getIntent().getStringExtra("id");
		final String comment = commentEditText.getText().toString().trim();
		// The float rating is rounded to the nearest whole star, e.g. 3.5 becomes 4 and 2.4
		// becomes 2, and it is sent as a string.
		final int score = Math.round(ratingBar.getRating());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MainDataManager.addOrderComment(user_id, order_id, score + "", comment);
				// The parsed code is handed over as arg1; the handler treats -1 as a network
				// error.
				int code = JsonParse.getResponceCode(result);
				Log.i("chh", "comment result ===" + result);
				Message message = handler.obtainMessage();
				message.what = ADD_COMMENT;
				message.arg1 = code;
				handler.sendMessage(message);
			}
		}).start();
	}

	// 投诉
	private void addComplaint() {
		showProgressDialog(R.string.submiting);
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		final String order_id = getIntent().getStringExtra("id");
		final String comment = commentEditText.getText().toString().trim();
		// The complaint type comes from the caller's "type" extra and is passed through unchanged.
		final String type = getIntent().getStringExtra("type");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.addComplaint(user_id, order_id, type, comment);
				int code = JsonParse.getResponceCode(result);
				Log.i("chh", "comment result ===" + result);
				Message message = handler.obtainMessage();
				message.what = ADD_COMPLAINT;
				message.arg1 = code;
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every reply before the code is examined.
			dismissProgressDialog();
			switch (msg.what) {
			// 评论
			case ADD_COMMENT:
				switch (msg.arg1) {
				case 100:
					showToast(R.string.submit_su);
					// The result is set before finish so the caller sees RESULT_OK.
					setResult(RESULT_OK);
					finish();
					break;
				// Code 103 has its own toast only for comments; on the complaint path it falls to
				// the default failure toast.
				case 103:
					showToast(R.string.comm_re);
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.submit_fa);
					break;
				}
				break;
			// 投诉
			case ADD_COMPLAINT:
				switch (msg.arg1) {
				case 100:
					showToast(R.string.submit_su);
					setResult(RESULT_OK);
					finish();
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.submit_fa);
					break;
				}
				break;
			}
		}
	};
}
