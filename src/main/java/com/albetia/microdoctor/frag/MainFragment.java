/*
 * Builds the home screen: an advert carousel for the chosen city, eight module entries, and a city
 * selector in the top bar. initValues reads the stored city, starts a background advert fetch,
 * asks for the device location and starts a version check. The fetch thread stores its parsed
 * result in the shared list field and posts GET_DATA, so handleMessage fills the ViewPager on the
 * main thread. Module taps pass their choice as a stored class_id rather than in the Intent, and
 * MasterListFragment reads that same key. A city picked through the top bar or the location prompt
 * returns through onActivityResult, which updates city_id, shows the loading view and fetches
 * adverts again.
 */
package com.albetia.microdoctor.frag;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.albetia.microdoctor.CityListActivity;
import com.albetia.microdoctor.HealthProductsActivity;
import com.albetia.microdoctor.LoginActivity;
import com.albetia.microdoctor.ModulesMainActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.AdvertListAdapter;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.AdverListModel;
import com.albetia.microdoctor.model.VersionUpdateModel;
import com.albetia.microdoctor.utils.BDLocationUtils;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.model.VersionModel;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.VersionUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.SelectCircleView;

import java.util.List;

public class MainFragment extends HHBaseDataFragment implements View.OnClickListener {

	/**
	 * Message code posted by the advert thread once list has been set; the handler ignores any
	 * other code.
	 */
	private final int GET_DATA = 0;
	private FrameLayout adverLayout;
	private ViewPager viewPager;
	private SelectCircleView pointCircleView;
	private TextView tnzgTextView, mrtjTextView, zlxjTextView, tjjsTextView,
			hlysTextView, yshsTextView, jkwpTextView, jkxxTextView;
	/**
	 * Adverts from the last fetch. They are written on the worker thread before GET_DATA is sent
	 * and read in handleMessage; null or empty hides the carousel.
	 */
	private List<AdverListModel> list;
	/**
	 * City sent with the advert request: "0" when none is stored, replaced by the picked city's id
	 * in onActivityResult.
	 */
	private String city_id = "0";
	/**
	 * Last parsed version reply, set inside the version checker's getNewVersionInfo.
	 */
	private VersionUpdateModel model;

	/**
	 * Bound to the looper of the thread that creates the fragment, so the advert reply touches
	 * views only here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				// The base success state is entered for every reply, including a null or empty
				// list; only the advert area reacts to that case.
				onFirstLoadSuccess();
				if (list != null && list.size() > 0) {
					setAdverData();
				} else {
					adverLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.frag_main, null);
		adverLayout = getView(view, R.id.fl_common_viewpager);
		viewPager = getView(view, R.id.viewpager);
		pointCircleView = getView(view, R.id.scv_view_posi);
		tnzgTextView = getView(view, R.id.tv_main_tnzg);
		mrtjTextView = getView(view, R.id.tv_main_mrtj);
		zlxjTextView = getView(view, R.id.tv_main_zlxj);
		tjjsTextView = getView(view, R.id.tv_main_tjjs);
		hlysTextView = getView(view, R.id.tv_main_hlys);
		yshsTextView = getView(view, R.id.tv_main_yshs);
		jkwpTextView = getView(view, R.id.tv_main_jkwp);
		jkxxTextView = getView(view, R.id.tv_main_jkxx);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		// The top bar's back slot becomes the city selector, showing the stored city name with a
		// down arrow on its right; initListeners routes its clicks to CityListActivity.
		titleBaseTextView.setText(R.string.main_bottom_home);
		backBaseTextView.setTextColor(getResources().getColor(R.color.white));
		backBaseTextView.setText(UserInfoUtils.getUserInfo(context, "city_name"));
		backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom_white, 0);
		city_id = UserInfoUtils.getUserInfo(context, "city_id");
		// A missing or empty stored id falls back to "0", so the request always carries a value.
		if(TextUtils.isEmpty(city_id)) {
			city_id = "0";
		}
		// Adverts are requested before the location is known, so the first carousel uses the
		// stored city, not the located one.
		getAdverList();
		
		// Stores the located coordinates as "la" and "lo", which MasterListFragment sends with its
		// list request. If the stored city name is a substring of neither the district nor the
		// city, the user is offered a switch. For example, stored "North" and located district
		// "North Bay" gives no prompt.
		BDLocationUtils.getInstance().getLocation(context,new BDLocationUtils.onGetLocationListener() {
			@Override
			public void getLocation(BDLocation location) {
				if(location != null) {
					String area_name = location.getDistrict();
					String city_name = location.getCity();
					String local_name = UserInfoUtils.getUserInfo(context, "city_name");
					if(!TextUtils.isEmpty(area_name) && !TextUtils.isEmpty(city_name)) {
						// Concatenation with "" stores the doubles in Java's default string form.
						String la = location.getLatitude() + "";
						String lo = location.getLongitude() + "";
						if(!TextUtils.isEmpty(area_name) && !TextUtils.isEmpty(city_name)) {
							UserInfoUtils.saveUserInfo(context, "la", la);
							UserInfoUtils.saveUserInfo(context, "lo", lo);
						}
						if(area_name.indexOf(local_name) == -1 && city_name.indexOf(local_name) == -1) {
							setCity();
						}
					}
				}
			}}
		);
		
		// Runs after the advert and location calls but does not depend on either.
		versionUpdate();
	}

	@Override
	protected void initListeners() {
		tnzgTextView.setOnClickListener(this);
		mrtjTextView.setOnClickListener(this);
		zlxjTextView.setOnClickListener(this);
		tjjsTextView.setOnClickListener(this);
		hlysTextView.setOnClickListener(this);
		yshsTextView.setOnClickListener(this);
		jkwpTextView.setOnClickListener(this);
		jkxxTextView.setOnClickListener(this);
		// Keeps the dot indicator in step with the page; indexes match because setAdverData gives
		// the indicator one button per advert.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pointCircleView.setSelected(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		backBaseTextView.setOnClickListener(this);
	}

	@Override
	protected void onReloadData() {
		// Reloading repeats only the advert fetch, not the location lookup or version check.
		getAdverList();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Six of these module entries open the same ModulesMainActivity. The class_id stored just
		// before (1 to 7, skipping the products entry) selects their content.
		switch (v.getId()) {
		case R.id.tv_main_tnzg:
			UserInfoUtils.saveUserInfo(context, "class_id", "1");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_main_mrtj:
			UserInfoUtils.saveUserInfo(context, "class_id", "2");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_main_zlxj:
			UserInfoUtils.saveUserInfo(context, "class_id", "3");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_main_tjjs:
			UserInfoUtils.saveUserInfo(context, "class_id", "4");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_main_hlys:
			UserInfoUtils.saveUserInfo(context, "class_id", "5");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_main_yshs:
			UserInfoUtils.saveUserInfo(context, "class_id", "6");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		// The products entry is the only one that checks login: without it the login screen opens
		// instead of HealthProductsActivity.
		case R.id.tv_main_jkwp:
			if (!UserInfoUtils.isLogin(context)) {
				intent = new Intent(context, LoginActivity.class);
			} else {
				intent = new Intent(context, HealthProductsActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_main_jkxx:
			UserInfoUtils.saveUserInfo(context, "class_id", "7");
			intent = new Intent(context, ModulesMainActivity.class);
			startActivity(intent);
			break;
		// The city label uses request code 0, the same code as setCity's prompt, and
		// onActivityResult does not check it.
		case R.id.tv_base_top_back:
			intent = new Intent(context, CityListActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	/**
	 * Hands VersionUtils a callback that fetches the server's version reply through UserDataManger
	 * and maps it to a VersionModel. The download path under the cache directory is passed
	 * through. A reply that fails to parse leaves model null, and the callback returns an empty
	 * VersionModel.
	 */
	private void versionUpdate() {
		new VersionUtils(context, ConstantParam.BASE_CACHR_DIR + "MicroDoctor.apk", false) {
			@Override
			public VersionModel getNewVersionInfo() {
				String result = UserDataManger.versionUpdate();
				model = ModelUtils.getModel("code", "result", VersionUpdateModel.class, result, true);
				VersionModel versionModel = new VersionModel();
				if(model != null) {
					versionModel.setAddress(model.getAddress());
					versionModel.setEditionName(model.getVersion_name());
					versionModel.setEditionNum(model.getVersion_num());
					versionModel.setUpdateTime(model.getUpdate_time());
					versionModel.setUpdateContent(model.getUpdate_content());
				}
				return versionModel;
			}
		}.getNewVersion();
	}
	
	/**
	 * Confirming dismisses the prompt and opens the city list for a result; cancelling only
	 * dismisses it.
	 */
	private void setCity() {
		DialogUtils.showOptionDialog(context,
				getString(R.string.location_change),
				new OnOptionDialogClickListener() {
					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
						Intent intent = new Intent(context, CityListActivity.class);
						startActivityForResult(intent, 0);
					}
				}, new OnOptionDialogClickListener() {
					@Override
					public void onClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}, true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reply is taken as a city pick: the "id" and "name" extras replace city_id
		// and the top bar label before the new fetch.
		if(resultCode == getActivity().RESULT_OK) {
			city_id = data.getStringExtra("id");
			backBaseTextView.setText(data.getStringExtra("name"));
			showAnim();
			getAdverList();
		}
	}
	
	/**
	 * Switches the base layout to its loading state by hand: the loading view is shown, the error
	 * view and content are hidden, and the frame animation starts.
	 */
	private void showAnim() {
        loaddingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        containerBaseLayout.setVisibility(View.GONE);
        animationDrawable.start();
    }

	/**
	 * Each call starts a new thread for the blocking request, always for page 1. city_id is read
	 * when the thread runs, so a value set just before the call is used.
	 */
	private void getAdverList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MainDataManager.getAdverList(city_id, 1);
				Log.i("xiao", "result==" + result);
				list = ModelUtils.getModelList("code", "result",
						AdverListModel.class, result, true);
				handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}

	/**
	 * Sizes the carousel to the full screen width and half that height; for example, a 1080 px
	 * wide screen gives 1080 by 540.
	 */
	private void setViewPagerHeight() {
		int width = ScreenUtils.getScreenWidth(context);
		int height = width / 2;
		viewPager.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}

	private void setAdverData() {
		adverLayout.setVisibility(View.VISIBLE);
		setViewPagerHeight();
		// Pins the dot indicator bottom-centre over the pager, 10 dp converted to pixels above the
		// bottom edge.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = DensityUtils.dip2px(context, 10);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		pointCircleView.setLayoutParams(lp);
		// A single advert needs no indicator. Otherwise the old buttons are removed first, so a
		// refetch does not add a second set.
		if (list.size() == 1) {
			pointCircleView.setVisibility(View.GONE);
		} else {
			pointCircleView.setVisibility(View.VISIBLE);
			pointCircleView.removeAllButtons();
			pointCircleView.addRadioButtons(list.size());
		}
		// A new adapter is set on every reply, replacing the previous pages.
		viewPager.setAdapter(new AdvertListAdapter(context, list));
	}

}
