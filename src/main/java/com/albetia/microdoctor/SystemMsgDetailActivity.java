/*
 * Shows the HTML content of one system message, fetched by the "id" extra. `getData` runs the
 * request on a worker thread and posts the response code together with the extracted content. The
 * handler marks the load as failed on -1, renders the content on 100, and shows the no-data state
 * for any other code. `onLoad` repeats the fetch.
 */
package com.albetia.microdoctor;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.BaseDataActivity;

/**
 * 系统消息详情
 */
public class SystemMsgDetailActivity extends BaseDataActivity {

	private TextView textView;
	private final int SYS_INFO = 0;

	@Override
	protected void initView() {
		textView = new TextView(context);
		// The plain `TextView` is added directly to the base container and styled in `initValues`.
		containerBaseLayout.addView(textView);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.sys_msg_info);
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.common_black));
		// Converts 10 dp to pixels, so the padding stays the same physical size on every screen
		// density.
		int pad = DensityUtils.dip2px(context, 10);
		textView.setPadding(pad, pad, pad, pad);
		textView.setBackgroundResource(R.color.white);

		getData();
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// A reload fetches again through the same path as the first load.
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String system_id = getIntent().getStringExtra("id");
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				if (TextUtils.isEmpty(user_id)) {
					// The request is still made when no user is stored, with "0" sent as the user
					// id.
					user_id = "0";
				}
				String result = UserDataManger.getsystemInfo(system_id, user_id);
				int code = JsonParse.getResponceCode(result);
				// The content is extracted before the code is checked, but the handler only
				// displays it when the code is 100.
				String content=JsonParse.getResult(result, "result", "content", 1);
				Message msg = handler.obtainMessage();
				msg.what = SYS_INFO;
				msg.arg1 = code;
				msg.obj=content;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SYS_INFO:
				switch (msg.arg1) {
				case -1:
					onFirstLoadDataFailed();
					break;
				case 100:
					onFirstLoadSuccess();
					// `Html.fromHtml` turns the content's markup into styled text.
					textView.setText(Html.fromHtml(msg.obj + ""));
					break;
				default:
					onFirstLoadNoData();
					break;
				}
			}
		};
	};
}
