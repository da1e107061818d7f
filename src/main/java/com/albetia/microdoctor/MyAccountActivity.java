/*
 * Shows the user's balance in a header above a paged list of account entries. getDataList fetches
 * one page of entries for the stored user id, and instanceAdapter wraps them in rows. getMyAccount
 * fetches the balance on a new thread on each resume and each onLoad, then hands the parsed model
 * to handler, which stores it and rebuilds the header only when the model is not null. The
 * header's recharge button opens the recharge screen.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.MyAccountListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.MyAccountIntegralModel;
import com.albetia.microdoctor.model.MyAccountListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.ModelUtils;

import java.util.List;

/**
 * 我的账户
 * @ClassName: MyAccountActivity
 */
public class MyAccountActivity extends BaseListViewActivity<MyAccountListModel> {
	/**
	 * what value for balance results sent to handler.
	 */
	private static final int GET_MY_ACCOUNT = 0;

	/**
	 * Latest balance model; it is written only in handler on the main thread and read by
	 * setHeadViewValues.
	 */
	private MyAccountIntegralModel model;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GET_MY_ACCOUNT:
				// A null model leaves the header as it was.
				model = (MyAccountIntegralModel) msg.obj;
				if(model!=null){
					setHeadViewValues();
				}
				break;
			}
		};
	};
	
	@Override
	protected void initValues() {
		super.initValues();
		titleBaseTextView.setText(R.string.my_account);
		listView.setDivider(null);
		listView.setBackgroundResource(R.color.common_layout_bg);
	}

	@Override
	protected void onLoad() {
		// Both onLoad and onResume refetch the balance, so the balance is fetched again on
		// returning from the recharge screen.
		super.onLoad();
		getMyAccount();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMyAccount();
	}

	@Override
	protected List<MyAccountListModel> getDataList(int pageIndex) {
		String userId = UserInfoUtils.getUserInfo(context, "user_id");
		String result = UserDataManger.getMyAccountList(pageIndex,userId);
		// Entries are read from the result key of the response; the response code is not kept
		// here, unlike in MsgListActivity.
		List<MyAccountListModel> accountList = ModelUtils.getModelList("code","result", MyAccountListModel.class, result, true);
		return accountList;
	}

	@Override
	protected SimpleBaseAdapter<MyAccountListModel> instanceAdapter(
			List<MyAccountListModel> list) {
		return new MyAccountListAdapter(context, list);
	}

	private void getMyAccount() {
		String userId = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.getMyAccountAndIntegral(userId,"0");
				int resultCode = JsonParse.getResponceCode(result);
				// Each fetch hands its own model to the handler in obj, so that a later fetch
				// cannot overwrite it before the handler reads it.
				Message msg = handler.obtainMessage();
				msg.obj = ModelUtils.getModel("code", "result", MyAccountIntegralModel.class,result, true);
				// handler decides by whether obj is null, not by the code in arg1.
				msg.arg1 = resultCode;
				msg.what = GET_MY_ACCOUNT;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void addViewBelowHead(View view) {
		// Removes any view with id ll_hma_head before adding the new header; every balance fetch
		// that returns a model calls this again.
		topBaseLayout.removeView(topBaseLayout.findViewById(R.id.ll_hma_head));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, topBaseLayout.getId());
		topBaseLayout.addView(view, layoutParams);
	}

	private void setHeadViewValues() {
		// Inflates a fresh header on each call, so the recharge listener is set up again each
		// time.
		View headView = View.inflate(context, R.layout.head_my_account, null);
		addViewBelowHead(headView);
		TextView accountTextView = getView(headView, R.id.tv_hma_account);
		TextView rechargeTextView = getView(headView, R.id.tv_hma_recharge);
		// Puts the user fee into the current_recharge_format string resource.
		String accountStr = String.format(getString(R.string.current_recharge_format),model.getUser_fees());
		accountTextView.setText(accountStr);

		rechargeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RechargeActivity.class);
				startActivity(intent);
			}
		});
	}
}
