/*
 * Hosts three tab fragments switched by a RadioGroup. All three are added to one container, and
 * the selected one is shown while the rest are hidden. At startup it registers the device for
 * Tencent XG push, using the IMEI. A result of 1 for request code 1 switches to the user tab. Back
 * must be pressed twice within 3 seconds to exit, and saving of instance state is turned off.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.albetia.microdoctor.frag.MainFragment;
import com.albetia.microdoctor.frag.MoreFragment;
import com.albetia.microdoctor.frag.UserFragment;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.utils.ui.BaseActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:首页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private FragmentManager manager;
	/**
	 * The index matches the tab: 0 main, 1 user, 2 more; showFragmentItem and onCheckedChanged
	 * depend on this order.
	 */
	private List<Fragment> list;
	private RadioGroup radioGroup;
	/**
	 * Index of the visible fragment, which is paused directly on the next switch.
	 */
	private int currentFrag = 0;
	private long exitTime;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_main, null);
		radioGroup = getView(view, R.id.rg_main_group);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		list = new ArrayList<Fragment>();
		list.add(0, new MainFragment());
		list.add(1, new UserFragment());
		list.add(2, new MoreFragment());
		manager = getSupportFragmentManager();
		radioGroup.check(radioGroup.getChildAt(0).getId());
		showFragmentItem(0);
		topHeaderLayout.setVisibility(View.GONE);
		Log.i("xiao", "id=="+CommonUtils.getIMEI(context));
		// Registers for push with the IMEI as the account; both callbacks only log.
		XGPushManager.registerPush(getApplicationContext(),CommonUtils.getIMEI(context),new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				Log.i("wu", "注册成功，设备号为==" + data);
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.i("wu", "注册失败，原因为==" + msg);
			}

		});
	}

	@Override
	protected void initListeners() {
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void showFragmentItem(int posi) {
		// Hiding a fragment does not change its lifecycle, so the outgoing one is paused by hand.
		list.get(currentFrag).onPause();
		// One transaction per fragment adds it if needed, then shows or hides it; e.g. posi 1
		// shows list item 1 and hides items 0 and 2.
		for (int i = 0; i < list.size(); i++) {
			Fragment fragment = list.get(i);
			FragmentTransaction ft = manager.beginTransaction();
			if (fragment.isAdded()) {
				// The shown fragment, if already added, gets onResume called directly.
				if (posi == i) {
					fragment.onResume();
				}
			} else {
				ft.add(R.id.fl_main_content, fragment);
			}
			if (posi == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentFrag = posi;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the three tab buttons are ignored.
		switch (checkedId) {
		case R.id.rb_main_first:
			showFragmentItem(0);
			break;
		case R.id.rb_main_user:
			showFragmentItem(1);
			break;
		case R.id.rb_main_more:
			showFragmentItem(2);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code 1 is handled; it checks the user tab and shows it.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				radioGroup.check(radioGroup.getChildAt(1).getId());
				showFragmentItem(1);
				break;
			}
		}
	}

	/**
	 * 不保存界面状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * With both overrides empty, super is skipped, so fragment state is neither saved nor restored
	 * by the framework.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// 退出
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Back is consumed here, so the activity closes only through pressAgainToExit().
			pressAgainToExit();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	protected void pressAgainToExit() {
		long nowTime = System.currentTimeMillis();
		// exitTime starts at 0, so the first press always shows the toast. Presses at t=0 and
		// t=2500 ms exit, while presses at t=0 and t=3500 ms show the toast again.
		if ((nowTime - exitTime) > 3000) {
			Toast toast = Toast.makeText(this, R.string.eixt_soft, Toast.LENGTH_SHORT);
			toast.show();
			exitTime = nowTime;
		} else {
			finish();
		}
	}
}
