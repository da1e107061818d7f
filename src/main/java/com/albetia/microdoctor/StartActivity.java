/*
 * Splash screen that hides the title bar and makes sure the image cache directory exists. After
 * one second it routes the user: with no stored city id it opens the city list as a first run,
 * otherwise it opens the main screen, and in both cases it finishes itself.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.ui.BaseActivity;

import java.io.File;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_start, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		// The delayed message 0 drives the routing in `handler` after 1000 ms.
		handler.sendEmptyMessageDelayed(0, 1000);
		File file=new File(ConstantParam.IMAGE_SAVE_CACHE);
		if (!file.exists()) {
			// `mkdirs` also creates any missing parent folders of the cache path.
			file.mkdirs();
		}
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending message stops a splash that was closed early from launching the
		// next screen afterwards.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//如果城市信息没有数据则进入选择城市界面，否则跳到首页界面
			String cityId=UserInfoUtils.getUserInfo(context, "city_id");
			// An empty city id marks a first launch, so the user must pick a city before reaching
			// the main screen.
			if (TextUtils.isEmpty(cityId)) {//第一次登陆
				Intent intent=new Intent(context,CityListActivity.class);
				intent.putExtra("is_first", true);
				startActivity(intent);
				finish();
			}else {
				Intent intent=new Intent(context,MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
}
