/*
 * Shows one service item loaded by the "id" intent extra and lets the user choose a quantity and
 * book it. getServiceInfo fetches and parses the item on a worker thread into model, then posts
 * GET_DATA to handler, which shows a failed, empty or loaded state. On success, setValueByModel
 * fills the header views and builds three tab fragments. The quantity field, the minus and plus
 * buttons and getTotalMoney all read model's present price, so totals depend on a loaded model.
 * Booking sends model and the quantity to the order-fill screen, or to the login screen first if
 * the user is not logged in.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.adapter.DetailFragAdapter;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.frag.ServiceInfoFragment;
import com.albetia.microdoctor.model.ServiceDetailsModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.view.PagerSlidingTabStrip;
import com.albetia.microdoctor.view.StickyNavLayout;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务详情
 * 
 */
public class ServiceDetailsActivity extends BaseDataActivity implements
		View.OnClickListener {

	/**
	 * Message code the worker thread sends to handler once model has been assigned.
	 */
	private final int GET_DATA = 0;
	private LinearLayout mBottomLayout, numLayout;
	private ServiceDetailsModel model;
	/** 商品图片,名称,时间,原价,现价,增减数量,数量输入,价格,立即预约 */
	private ImageView photoImageView, cutImageView, addImageView;
	private TextView nameTextView, timeTextView, originalTextView,
			presentTextView, totalTextView, orderTextView;
	private EditText numEditView;
	private StickyNavLayout mParentLayout;
	private PagerSlidingTabStrip mPagerIndecator;
	private ViewPager mFragViewPager;

	private List<Fragment> mFragList = null;
	/**
	 * Read from the "is_show" extra in initValues; when true, setValueByModel hides the quantity
	 * row and the bottom booking bar, leaving a view-only page.
	 */
	private boolean is_show = false; // true--隐藏数量与底部布局

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_service_details,
				null);
		photoImageView = getView(view, R.id.iv_service_info_image);
		nameTextView = getView(view, R.id.tv_service_info_name);
		timeTextView = getView(view, R.id.tv_service_info_time);
		originalTextView = getView(view, R.id.tv_service_info_price_original);
		presentTextView = getView(view, R.id.tv_service_info_price_present);
		cutImageView = getView(view, R.id.iv_service_info_cut);
		addImageView = getView(view, R.id.iv_service_info_add);
		numEditView = getView(view, R.id.et_service_info_num);
		totalTextView = getView(view, R.id.tv_service_info_price);
		orderTextView = getView(view, R.id.tv_service_info_order);
		mBottomLayout = getView(view, R.id.ll_detail_bottom);
		numLayout = getView(view, R.id.ll_service_info_num);
		mParentLayout = getView(view, R.id.snl_parent);
		mPagerIndecator = getView(view,
				R.id.id_stickynavlayout_indicator);
		mFragViewPager = getView(view,
				R.id.id_stickynavlayout_viewpager);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		// Defaults to false, so callers that omit the extra get the full booking controls.
		is_show = getIntent().getBooleanExtra("is_show", false);
		titleBaseTextView.setText(R.string.visit_main_service);
		mParentLayout.setDependView(mBottomLayout);
		mPagerIndecator
				.setSelectedTextColorResource(R.color.common_blue);
		//请求服务详情信息
		getServiceInfo();
	}

	@Override
	protected void initListeners() {
		cutImageView.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		orderTextView.setOnClickListener(this);
		// 输入时监听
		numEditView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or blank text counts as 0, so clearing the field shows a total of 0.00
				// instead of keeping the old total.
				int num = 0;
				if (!TextUtils.isEmpty(s.toString().trim())) {
					num = Integer.valueOf(s.toString().trim());
				}
				// 设置总价格
				totalTextView.setText(getTotalMoney(num));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Retry path from the base activity reruns the same request, and a successful retry
		// rebuilds the tabs.
		getServiceInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_service_info_cut: // 减
			// Empty text reads as 0, which also fails the cut > 1 test, so the minus button never
			// goes below 1: "3" becomes "2", while "1" stays unchanged.
			int cut = 0;
			if (!TextUtils.isEmpty(numEditView.getText().toString())) {
				cut = Integer.valueOf(numEditView.getText().toString().trim());
			}
			if (cut > 1) {
				--cut;
				// setText also fires the TextWatcher, which sets the same total; the next line
				// sets it again directly.
				numEditView.setText(cut + "");
				totalTextView.setText(getTotalMoney(cut));
			}
			break;
		case R.id.iv_service_info_add: // 加
			// An empty field reads as 0, so plus gives 1; there is no upper bound.
			int add = 0;
			if (!TextUtils.isEmpty(numEditView.getText().toString())) {
				add = Integer.valueOf(numEditView.getText().toString().trim());
			}
			++add;
			numEditView.setText(add + "");
			totalTextView.setText(getTotalMoney(add));
			break;
		case R.id.tv_service_info_order: // 预约
			Intent intent = null;
			if (UserInfoUtils.isLogin(context)) {
				int num = 0;
				if (!TextUtils.isEmpty(numEditView.getText().toString())) {
					num = Integer.valueOf(numEditView.getText().toString()
							.trim());
				}
				// A quantity of 0 or an empty field shows a toast and returns before
				// startActivity, while intent is still null.
				if (num > 0) {
					intent = new Intent(context, ServiceOrderFillActivity.class);
					// The order screen gets the serialized model and the quantity as a string in
					// "buy_num", the same keys ServiceMasterListActivity reads from its own
					// intent.
					intent.putExtra("mark", 3);
					intent.putExtra("model", model);
					intent.putExtra("buy_num", num + "");
				} else {
					TipUtils.showToast(context, R.string.hint_order_num);
					return ;
				}
			} else {
				// Not logged in: the login screen opens with no order extras, and the user has to
				// tap book again afterwards.
				intent = new Intent(context, LoginActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 请求服务信息 */
	private void getServiceInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String item_id = getIntent().getStringExtra("id");
				String result = MainDataManager.getServiceInfo(item_id);
				Log.i("xiao", "result==" + result);
				// A null model is treated by the handler as a failed load, and model.isEmpty() as
				// a load with no data.
				model = ModelUtils.getModel("code", "result",
						ServiceDetailsModel.class, result, true);
				// View updates are left to the handler, so this worker thread only fetches and
				// parses.
				handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				if (model == null) {
					onFirstLoadDataFailed();
				} else if (model.isEmpty()) {
					onFirstLoadNoData();
				} else {
					onFirstLoadSuccess();
					setValueByModel();
				}
				break;

			default:
				break;
			}
		};
	};

	/** 根据model设置值 */
	private void setValueByModel() {
		if (is_show) {
			numLayout.setVisibility(View.GONE); // 隐藏数量
			mBottomLayout.setVisibility(View.GONE); // 隐藏底布
		}
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.default_image, model.getItem_img(), photoImageView,
				true);
		nameTextView.setText(model.getItem_name());
		timeTextView.setText(String.format(
				getString(R.string.format_service_time),
				model.getService_time()));
		originalTextView.setText(String.format(
				getString(R.string.format_service_price),
				model.getOriginal_price()));
		// OR-ing in the strike-through flag keeps the paint's existing flags while crossing out
		// the original price.
		originalTextView.getPaint().setFlags(originalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		presentTextView.setText(String.format(
				getString(R.string.format_service_price),
				model.getPresent_price()));
		// The total starts at one unit; the quantity field's text is not changed here.
		totalTextView.setText(getTotalMoney(1));
		setFragment();
	}

	/** 获取总价格 */
	private String getTotalMoney(int num) {
		// An empty present price leaves a unit price of 0, so every total is 0.00. Example: price
		// "12.5" and num 3 give 37.5, formatted as "37.50" inside the price format string.
		float price_item = 0f;
		if (!TextUtils.isEmpty(model.getPresent_price())) {
			price_item = Float.valueOf(model.getPresent_price());
		}
		// "#0.00" always gives two decimals and at least one integer digit, so 0.5 shows as
		// "0.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		return String.format(getString(R.string.format_service_price),
				df.format(num * price_item));
	}

	protected void setFragment() {
		// The list is reused and cleared on reloads, so a second successful load does not add a
		// second set of three tabs.
		if (mFragList == null) {
			mFragList = new ArrayList<Fragment>();
		} else {
			mFragList.clear();
		}
		// 添加内容
		ServiceInfoFragment serviceFragment = new ServiceInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("content", model.getItem_detail());
		serviceFragment.setArguments(bundle);
		mFragList.add(serviceFragment);

		ServiceInfoFragment warnFragment = new ServiceInfoFragment();
		Bundle warnBundle = new Bundle();
		warnBundle.putString("content", model.getSpecial_warn());
		warnFragment.setArguments(warnBundle);
		mFragList.add(warnFragment);

		ServiceInfoFragment orderFragment = new ServiceInfoFragment();
		Bundle orderBundle = new Bundle();
		orderBundle.putString("content", model.getOrder_infomation());
		orderFragment.setArguments(orderBundle);
		mFragList.add(orderFragment);

		// Titles are matched to tabs by position, so the array order must follow the fragments
		// above: item detail, special warning, order information.
		List<String> titles = Arrays.asList(getResources().getStringArray(
				R.array.service_info_titles));
		DetailFragAdapter adapter = new DetailFragAdapter(
				getSupportFragmentManager(), mFragList, titles);

		// A new adapter replaces any earlier one, and the tab strip is rebound so its tabs follow
		// the new pages.
		mFragViewPager.setAdapter(adapter);
		mPagerIndecator.setViewPager(mFragViewPager);
	}
}
