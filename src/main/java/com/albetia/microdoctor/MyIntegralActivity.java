/*
 * Shows the user's points history as a paged list, with a header above it that shows the current
 * usable points. List pages are fetched by page number through getDataList, which parses the
 * server result into models for the base list screen. The header data is fetched on a new thread,
 * parsed there, and passed through the handler so the header is built on the main thread. The
 * header is fetched on first setup and again on each load, so it refreshes along with the list.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.MyIntegralListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.MyAccountIntegralModel;
import com.albetia.microdoctor.model.MyIntegralListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.ModelUtils;

import java.util.List;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseListViewActivity<MyIntegralListModel> {

	private static final int GET_MY_INTEGRAL = 0;
	/**
	 * Holds the last account model delivered by the handler; setHeadViewValues reads it, so it
	 * must be non-null before that call.
	 */
	private MyAccountIntegralModel model;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_MY_INTEGRAL:
				// Each fetch hands its own model over in obj. It is null when the result cannot be
				// parsed; the header is then left untouched.
				model = (MyAccountIntegralModel) msg.obj;
				if (model != null) {
					setHeadViewValues();
				}
				break;
			}
		};
	};

	@Override
	protected void initValues() {
		super.initValues();
		titleBaseTextView.setText(R.string.my_integral);
		listView.setDivider(null);
		listView.setBackgroundResource(R.color.common_layout_bg);
		getMyIntegral();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getMyIntegral();
	}

	@Override
	protected List<MyIntegralListModel> getDataList(int page) {
		String userId = UserInfoUtils.getUserInfo(context, "user_id");
		String result = UserDataManger.getMyIntegralList(page, userId);
		// Parses the result into models using its "code" and "result" fields; the list shown for
		// this page is whatever that parse returns.
		List<MyIntegralListModel> integralList = ModelUtils.getModelList("code", "result", MyIntegralListModel.class, result, true);
		return integralList;
	}

	@Override
	protected SimpleBaseAdapter<MyIntegralListModel> instanceAdapter(List<MyIntegralListModel> list) {
		return new MyIntegralListAdapter(context, list);
	}

	/**
	 * 获取账户信息和积分
	 */

	private void getMyIntegral() {
		// The user id is read on the calling thread and captured as final so that the worker
		// thread can use it.
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManger.getMyAccountAndIntegral(userId, "0");
				Log.i("xiao", "result==" + result);
				int code = JsonParse.getResponceCode(result);

				Message msg = handler.obtainMessage();
				// Parsing is done on the worker thread, so the handler only assigns the finished
				// model.
				msg.obj = ModelUtils.getModel("code", "result", MyAccountIntegralModel.class, result, true);
				msg.arg1 = code;
				msg.what = GET_MY_INTEGRAL;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 将自定义的视图加载到头布局的下方
	 * 
	 * @param view
	 *            需要加载的头布局
	 */
	private void addViewBelowHead(View view) {
		// Removes any view with the header's id before adding the new one, so repeated refreshes
		// do not stack headers.
		topBaseLayout.removeView(topBaseLayout.findViewById(R.id.ll_hmi_head));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, topBaseLayout.getId());
		topBaseLayout.addView(view, layoutParams);
	}

	/**
	 * 为头布局赋值
	 */

	private void setHeadViewValues() {
		// Each call inflates a new header, which takes the place of the one added before.
		View headView = View.inflate(context, R.layout.head_my_integral, null);
		addViewBelowHead(headView);
		TextView integralTextView = getView(headView, R.id.tv_hmi_integral);
		// Formats the model's usable score into the header text.
		String accountStr = String.format(getString(R.string.current_integral_format), model.getUse_score());
		integralTextView.setText(accountStr);

	}

}
