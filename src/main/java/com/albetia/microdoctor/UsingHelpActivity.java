/*
 * Shows help or advert content in a WebView placed inside the base activity's container.
 * initValues reads the "title", "mark" and "url" extras. For mark "0" or "11" it loads the given
 * URL directly; otherwise getHelperInfo fetches a HelpModel on a worker thread and posts the
 * response code to the handler. On code 100 the handler loads the model's URL. onLoad repeats the
 * same fetch, and the WebView is paused, resumed and destroyed along with the activity.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.HelpModel;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseDataActivity;

public class UsingHelpActivity extends BaseDataActivity {
	private static final int GET_HELPER_INFO = 0;
	private HelpModel model;
	private TextView contenTextView;
	private WebView webView;
	/**
	 * Default "0" is replaced in initValues by the "mark" extra, which is then sent as the request
	 * key in getHelperInfo.
	 */
	private String mark = "0";
	private Animation animation;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_use_help, null);
		contenTextView = getView(view, R.id.tv_help_content);
		webView = getView(view, R.id.webview);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleBaseTextView.setText(title);
		}
		mark = getIntent().getStringExtra("mark");
		// "0" and "11" mean the page address arrives in the "url" extra, so no request is made and
		// the plain text view is hidden; any other mark goes to the server.
		if ("0".equals(mark) || mark.equals("11")) {
			contenTextView.setVisibility(View.GONE);
			showWebView(getIntent().getStringExtra("url"));
		} else {
			getHelperInfo();
		}
	}

	@Override
	protected void onPause() {
		// Reloading before pausing makes the page start over each time the activity leaves the
		// foreground.
		webView.reload();
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getHelperInfo();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GET_HELPER_INFO:
				switch (msg.arg1) {
				case 100:
					onFirstLoadSuccess();
					// model was assigned on the worker thread before the message was sent, so it
					// is already set when code 100 arrives here.
					webView.loadUrl(model.getUrl());
					break;
				case -1:
					onFirstLoadDataFailed();
					break;
				default:
					onFirstLoadNoData();
					break;
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Enables wide viewport and JavaScript, makes the WebView visible and marks the first load
	 * successful before loading url, so the base activity shows content instead of a loading
	 * state.
	 */
	private void showWebView(String url) {
		// 获取渐变动画
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(800);
		animation.setFillAfter(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVisibility(View.VISIBLE);
		onFirstLoadSuccess();
		Log.i("xiao", "url==" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.stopLoading();
		webView.destroy();
	}

	/**
	 * 获取使用帮助信息
	 */
	private void getHelperInfo() {
		// The server call runs off the main thread; both model and the code parsed from the same
		// result go back through handler, since views may only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.getHelperInfo(mark);
				model = ModelUtils
						.getModel("code", "result", HelpModel.class, result,
								true);
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.what = GET_HELPER_INFO;
				handler.sendMessage(msg);
			}
		}).start();

	}
}
