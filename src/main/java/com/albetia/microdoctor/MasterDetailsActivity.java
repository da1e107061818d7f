/*
 * Shows one master's profile: the "id" extra is fetched on a background thread, and a main-thread
 * Handler then fills the header, the collect button and two tabbed fragments, one for service
 * items and one for photos. A single onClick serves every view; the collect button created in code
 * is recognised by its non-null tag, and all other views are matched by id, including those in the
 * order popup. Ordering may first pass through a traffic-fee confirmation dialog and then opens a
 * bottom PopupWindow. That popup's quantity field and +/- buttons recompute the total from
 * price_item. The order button sends the service at index posi, which the service fragment sets
 * through Change, to ServiceOrderFillActivity.
 */
package com.albetia.microdoctor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.hhbaseutils.model.HHShareModel;
import com.albetia.hhbaseutils.share.ShareUtils;
import com.albetia.microdoctor.adapter.DetailFragAdapter;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.frag.MasterHonorListFragment;
import com.albetia.microdoctor.frag.MasterServiceListFragment;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.MasterDetailsModel;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.view.PagerSlidingTabStrip;
import com.albetia.microdoctor.view.StickyNavLayout;
import com.albetia.utils.tools.Base64Utils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 大夫详情页面
 * 
 */
public class MasterDetailsActivity extends BaseDataActivity implements
		View.OnClickListener {
	
	private ImageView photoImageView, moreImageView, cutImageView,
			addImageView;

	private TextView nameTextView, work_timeTextView, areaTextView,
			distanceTextView, order_numTextView, commTextView,
			descTextView, appointmentTextView, collectTextView,
			price_itemTextView, timeTextView, totalTextView, cancelTextView,
			orderTextView, bgTextView;

	private EditText numEditView;

	/**
	 * Toggled by the description arrow: true means the next click expands the text (multi-line, no
	 * ellipsis), false means the next click collapses it back to three lines ending in an
	 * ellipsis.
	 */
	private boolean is_show_all = true;
	/**
	 * Unit price of the chosen service item, kept as a string; it is set just before the order
	 * popup opens and is combined with the quantity text by CommonUtils.getTotalMoney.
	 */
	private String price_item = "0";
	/** 该大夫的id */
	private String master_id = "";
	/** 该大夫的详情 */
	private MasterDetailsModel model;
	/**
	 * Values for Message.what, so the single handler can tell the profile load apart from collect
	 * add and collect remove results.
	 */
	private final int GET_DATA = 0x00, ADD_COLLECT = 0x01,
			DELETE_COLLECT = 0x02;
	/**
	 * Kept across reloads: setFragment clears it rather than allocating a new list.
	 */
	private List<Fragment> mFragList = null;
	/** 底部整体样式的布局 */
	private LinearLayout mBottomLayout;
	/** 最外层的那个类(里面有两个组件,上一布局下一fragment) */
	private StickyNavLayout mParentLayout;
	/** viewpager下的indecator */
	private PagerSlidingTabStrip mPagerIndecator;
	private ViewPager mFragViewPager;
	/** 服务项目的fragment */
	private MasterServiceListFragment serviceFragment;
	/** 下单的弹窗 */
	private PopupWindow popupWindow;

	@Override
	protected void initView() {
		// Inflated without a parent and handed to the base container at the end of initView.
		View view = View.inflate(context, R.layout.activity_master_details,
				null);
		photoImageView = getView(view, R.id.iv_master_info_image);

		nameTextView = getView(view, R.id.tv_master_info_name);
		work_timeTextView = getView(view, R.id.tv_master_info_work_year);
		areaTextView = getView(view, R.id.tv_master_info_area);
		distanceTextView = getView(view, R.id.tv_master_info_distance);
		order_numTextView = getView(view, R.id.tv_master_info_order_num);
		commTextView = getView(view, R.id.tv_master_info_comment_num);
		descTextView = getView(view, R.id.tv_master_info_desc);
		moreImageView = getView(view, R.id.iv_master_info_desc_more);

		appointmentTextView = getView(view, R.id.tv_master_info_order);
		mBottomLayout = getView(view, R.id.ll_detail_bottom);

		mParentLayout = getView(view, R.id.snl_parent);
		mPagerIndecator = getView(view, R.id.id_stickynavlayout_indicator);
		mFragViewPager = getView(view, R.id.id_stickynavlayout_viewpager);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.visit_main_master);
		mParentLayout.setDependView(mBottomLayout);
		mPagerIndecator.setSelectedTextColorResource(R.color.common_blue);
		moreBaseTextView.setBackgroundResource(R.drawable.share);
		moreBaseTextView.setVisibility(View.INVISIBLE);
		// 创建收藏的按钮
		collectTextView = new TextView(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.setMargins(0, 0, DensityUtils.dip2px(context, 10), 0);
		collectTextView.setLayoutParams(lParams);
		collectTextView.setTag("collect");
		collectTextView.setOnClickListener(this);
		moreBaseLayout.addView(collectTextView);
		// 默认先把标题栏右上角的按钮全部隐藏,在请求到数据以后再设置显示
		moreBaseLayout.setVisibility(View.INVISIBLE);

		// getStringExtra returns null when the extra is missing, and that value is then passed on
		// to the request.
		master_id = getIntent().getStringExtra("id");
		getMasterInfo();
	}

	@Override
	protected void initListeners() {
		moreImageView.setOnClickListener(this);
		commTextView.setOnClickListener(this);
		appointmentTextView.setOnClickListener(this);
		moreBaseTextView.setOnClickListener(this);
	}

	/**
	 * Reload from the base class fetches the same master_id again through the same background
	 * path.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		getMasterInfo();
	}

	@Override
	public void onClick(View v) {
		// Views with no tag are matched by id; only the collect button carries a tag.
		if (v.getTag() == null) {
			switch (v.getId()) {
			case R.id.tv_base_top_more:
				// The share content comes from the loaded profile. The photo URL is used when
				// present, otherwise the bundled default image is decoded as a thumbnail.
				HHShareModel shareModel = new HHShareModel();
				shareModel.setTitle(model.getReal_name());
				shareModel.setDescription(model.getMaster_desc());
				if (!TextUtils.isEmpty(model.getMaster_photo())) {
					shareModel.setImageUrl(model.getMaster_photo());
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.default_image);
					if (bitmap != null) {
						shareModel.setThumpBitmap(bitmap);
					}
				}
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				if (TextUtils.isEmpty(user_id)) {
					// Same "0" fallback for a visitor who is not logged in as in getMasterInfo.
					user_id = "0";
				}
				Base64Utils.encode(user_id, 1);
				shareModel.setLinkUrl("");
				ShareUtils.getInstance().showShareWindow(this, shareModel);
				break;
			case R.id.iv_master_info_desc_more:
				if (is_show_all) {
					is_show_all = false;
					descTextView.setSingleLine(is_show_all);
					descTextView.setEllipsize(null);
					moreImageView.setImageResource(R.drawable.arrow_top_blue);
				} else {
					is_show_all = true;
					descTextView.setMaxLines(3);
					descTextView.setEllipsize(TextUtils.TruncateAt.END);
					moreImageView.setImageResource(R.drawable.arrow_bottom_blue);
				}
				break;
			case R.id.tv_master_info_comment_num:
				Intent intent = new Intent(context, CommListActivity.class);
				intent.putExtra("id", model.getMaster_id());
				intent.putExtra("mark", 2);
				startActivity(intent);
				break;
			case R.id.tv_master_info_order:
				// Ordering needs a login; a visitor is sent to LoginActivity instead. With an
				// empty or null service list the tap does nothing.
				if (UserInfoUtils.isLogin(context)) {
					// 根据后台给的相关数据显示服务项
					if (model.getServiceitemlist() != null
							&& model.getServiceitemlist().size() > 0) {
						// 如果出行费是0或0.00则直接显示下单弹窗
						if (model.getTraffic_fees().equals("0")
								|| model.getTraffic_fees().equals("0.00")) {
							// posi defaults to 0, so the first service item is used until the
							// fragment reports a selection through Change.
							price_item = model.getServiceitemlist().get(posi)
									.getPresent_price();
							showOrderDiaog(model.getServiceitemlist()
									.get(posi));
						} else {
							// 出行费不是0的时候,会弹出对这个数值的说明
							String msg = String.format(
									getString(R.string.format_order_distance),
									model.getDistance(),
									model.getTraffic_fees());
							// The first listener opens the order popup with the same price and
							// item as the zero-fee path; the second only closes the dialog.
							DialogUtils.showOptionDialog(context, msg,
									new OnOptionDialogClickListener() {
										@Override
										public void onClick(Dialog dialog,
												View view) {
											dialog.dismiss();
											price_item = model
													.getServiceitemlist()
													.get(posi)
													.getPresent_price();
											showOrderDiaog(model
													.getServiceitemlist().get(
															posi));
										}
									}, new OnOptionDialogClickListener() {
										@Override
										public void onClick(Dialog dialog,
												View view) {
											// 点击取消直接让弹窗消失
											dialog.dismiss();
										}
									}, true, true, getString(R.string.order_sumbit_cancel), getString(R.string.master_order_right), 
									R.color.common_blue,R.color.common_blue);
						}
					}
				} else {
					intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_master_order_cancel:
				popupWindow.dismiss();
				break;
			case R.id.tv_master_order:
				if (UserInfoUtils.isLogin(context)) {
					// An empty quantity counts as 0, which shows a toast and returns while the
					// popup stays open.
					int num = 0;
					if (!TextUtils.isEmpty(numEditView.getText().toString())) {
						num = Integer.valueOf(numEditView.getText().toString()
								.trim());
					}
					if (num <= 0) {
						TipUtils.showToast(context, R.string.hint_order_num);
						return;
					}
					// The selected ServiceListModel, the quantity as a string, the fee and mark 2
					// go to the order form. The popup is dismissed whether the form or the login
					// screen is started.
					intent = new Intent(context, ServiceOrderFillActivity.class);
					intent.putExtra("master_id", model.getMaster_id());
					intent.putExtra("master_name", model.getReal_name());
					intent.putExtra("model", model.getServiceitemlist().get(posi));
					intent.putExtra("buy_num", num + "");
					intent.putExtra("fees", model.getTraffic_fees());
					intent.putExtra("mark", 2);
				} else {
					intent = new Intent(context, LoginActivity.class);
				}
				startActivity(intent);
				popupWindow.dismiss();
				break;
			case R.id.iv_master_info_cut:
				// The minus button never goes below 1: from 2 it drops to 1, while at 1 or with an
				// empty field nothing changes and the total is left as it was.
				int cut = 0;
				if (!TextUtils.isEmpty(numEditView.getText().toString())) {
					cut = Integer
							.valueOf(numEditView.getText().toString().trim());
				}
				if (cut > 1) {
					--cut;
					numEditView.setText(cut + "");
					totalTextView.setText(CommonUtils.getTotalMoney(context,
							price_item, cut + ""));
				}
				break;
			case R.id.iv_master_info_add:
				// An empty field counts as 0, so the first tap gives 1. setText also fires the
				// TextWatcher, which computes the same total again.
				int add = 0;
				if (!TextUtils.isEmpty(numEditView.getText().toString())) {
					add = Integer.valueOf(numEditView.getText().toString()
							.trim());
				}
				++add;
				numEditView.setText(add + "");
				totalTextView.setText(CommonUtils.getTotalMoney(context,
						price_item, add + ""));
				break;
			// Tapping the popup's background view closes it, just like cancel.
			case R.id.tv_bg:
				popupWindow.dismiss();
				break;
			}
		} else {
			// The collect toggle needs a login and a loaded, non-empty model. is_collect "0" means
			// not yet collected and calls add; any other value calls remove.
			if (UserInfoUtils.isLogin(context)) {
				if (model != null && !model.isEmpty()) {
					if (model.getIs_collect().equals("0")) {
						addCollect();
					} else {
						deleteCollect();
					}
				}
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/** 获取大夫信息 */
	private void getMasterInfo() {
		// The network call runs off the UI thread. model is assigned here and GET_DATA is sent
		// afterwards, so the handler reads the new value on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				if (TextUtils.isEmpty(user_id)) {
					user_id = "0";
				}
				// Stored latitude and longitude go with the request; the distance text shown later
				// comes back from this result.
				String la = UserInfoUtils.getUserInfo(context, "la");
				String lo = UserInfoUtils.getUserInfo(context, "lo");
				String result = MainDataManager.getMasterInfo(user_id,
						master_id, la, lo);
				Log.i("xiao", "result==" + result);
				// The handler treats a null result as a load failure and an empty model as no
				// data.
				model = ModelUtils.getModel("code", "result",
						MasterDetailsModel.class, result, true);
				handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}

	/** 添加收藏 */
	private void addCollect() {
		// The progress dialog opens before the thread starts; the handler closes it when the
		// result message arrives.
		showProgressDialog(R.string.collect_wait);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				String result = MainDataManager.addCollect(master_id, user_id,
						"0");
				// The result code travels in arg1; the handler treats -1 as a network error.
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.what = ADD_COLLECT;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** 取消收藏 */
	private void deleteCollect() {
		showProgressDialog(R.string.delete_collect_wait);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				String result = MainDataManager.deleteCollect(master_id,
						user_id, "0");
				int code = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.what = DELETE_COLLECT;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, so the GET_DATA path, which never showed a dialog, also
			// calls it.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DATA:
				if (model == null) {
					onFirstLoadDataFailed();
				} else {
					if (model.isEmpty()) {
						onFirstLoadNoData();
					} else {
						onFirstLoadSuccess();
						setValueByModel();
					}
				}
				break;
			case ADD_COLLECT:
				int code = msg.arg1;
				switch (code) {
				// Mapping for add: -1 network error, 100 success, which marks the item collected
				// and swaps the icon. 103 shows the "already collected" toast and only syncs local
				// state if it still says "0". Any other code is a failure.
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.collect_su);
					model.setIs_collect("1");
					collectTextView
							.setBackgroundResource(R.drawable.collected);
					break;
				case 103:
					showToast(R.string.collect_re);
					if (model.getIs_collect().equals("0")) {
						model.setIs_collect("1");
						collectTextView
								.setBackgroundResource(R.drawable.collected);
					}
					break;
				default:
					showToast(R.string.collect_fa);
					break;
				}
				break;
			case DELETE_COLLECT:
				code = msg.arg1;
				// Mapping for remove: only 100 clears the collected state and restores the plain
				// icon; every other code except -1 shows the failure toast.
				switch (code) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.collect_delete_su);
					model.setIs_collect("0");
					collectTextView.setBackgroundResource(R.drawable.collect);
					break;
				default:
					showToast(R.string.collect_delete_fa);
					break;
				}
				break;
			}
		};
	};

	/** 根据获取到的数据显示 */
	private void setValueByModel() {
		// 显示右上角的标题栏按钮
		moreBaseLayout.setVisibility(View.VISIBLE);
		// 设置收藏按钮的背景
		if (model.getIs_collect().equals("0")) {
			// The icon follows the same rule as the toggle: "0" gets the plain icon and any other
			// value gets the collected one.
			collectTextView.setBackgroundResource(R.drawable.collect);
		} else {
			collectTextView.setBackgroundResource(R.drawable.collected);
		}
		// 填充大夫头像
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(
				R.drawable.default_image, model.getMaster_photo(),
				photoImageView, true);
		nameTextView.setText(model.getReal_name());
		work_timeTextView.setText(model.getWork_year() + getString(R.string.master_work_year));
		areaTextView.setText(String.format(
				getString(R.string.format_master_area), model.getWork_place()));
		distanceTextView.setText(model.getDistance());
		order_numTextView.setText(String.format(
				getString(R.string.format_master_order_num),
				model.getOrder_count()));
		descTextView.setText(model.getMaster_desc());
		String comm_num = 
				String.format(getString(R.string.format_shop_comment_num), model.getComment_count());
		// The formatted comment-count string is passed through Html.fromHtml, so markup in that
		// string resource is rendered as styling.
		commTextView.setText(Html.fromHtml(comm_num));
		// Every successful load rebuilds the tabs from the new model.
		setFragment();
	}

	/**
	 * Builds new fragments and a new adapter on each call and replaces serviceFragment, so Change
	 * always forwards to the newest service fragment. The title array's order must match the list
	 * order: services first, then photos.
	 */
	protected void setFragment() {
		if (mFragList == null) {
			mFragList = new ArrayList<Fragment>();
		} else {
			mFragList.clear();
		}
		serviceFragment = new MasterServiceListFragment();
		// 第一个fragment
		Bundle bundle = new Bundle();
		// Each fragment receives its list through Bundle arguments under the key "list".
		bundle.putSerializable("list", model.getServiceitemlist());
		serviceFragment.setArguments(bundle);
		mFragList.add(serviceFragment);
		// 第二个fragment
		MasterHonorListFragment honorFragment = new MasterHonorListFragment();
		Bundle warnBundle = new Bundle();
		warnBundle.putSerializable("list", model.getPhotolist());
		honorFragment.setArguments(warnBundle);
		mFragList.add(honorFragment);
		// 设置adapter
		List<String> titles = Arrays.asList(getResources().getStringArray(
				R.array.master_info_titles));
		DetailFragAdapter adapter = new DetailFragAdapter(
				getSupportFragmentManager(), mFragList, titles);
		mFragViewPager.setAdapter(adapter);
		// 设置indecator
		mPagerIndecator.setViewPager(mFragViewPager);
	}

	/**
	 * 显示下单popupwindow
	 */
	private void showOrderDiaog(ServiceListModel serviceModel) {
		// The popup and its views are built only once; later calls reuse them and just refresh the
		// text, so the quantity field keeps whatever value it had when the popup last closed.
		if (popupWindow == null) {
			View order = View.inflate(context, R.layout.dialog_master_order,
					null);
			popupWindow = new PopupWindow(order);
			// 初始化popupwindow控件
			numEditView = getView(order, R.id.et_master_info_num);
			cutImageView = getView(order, R.id.iv_master_info_cut);
			addImageView = getView(order, R.id.iv_master_info_add);
			price_itemTextView = getView(order, R.id.tv_master_order_price_item);
			timeTextView = getView(order, R.id.tv_master_order_time);
			totalTextView = getView(order, R.id.tv_master_order_price_total);
			cancelTextView = getView(order, R.id.tv_master_order_cancel);
			orderTextView = getView(order, R.id.tv_master_order);
			bgTextView = getView(order, R.id.tv_bg);
			// 设置控件的监听
			cutImageView.setOnClickListener(this);
			addImageView.setOnClickListener(this);
			bgTextView.setOnClickListener(this);
			cancelTextView.setOnClickListener(this);
			orderTextView.setOnClickListener(this);
			// 为编辑框添加监听
			numEditView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Blank input is ignored, so clearing the field leaves the previous total on
					// screen.
					if (!TextUtils.isEmpty(s.toString().trim())) {
						totalTextView.setText(CommonUtils.getTotalMoney(
								context, price_item, s.toString().trim()));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// 给popup添加浮动效果
			int width = ScreenUtils.getScreenWidth(context);
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int top = frame.top;
			popupWindow.setContentView(order);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// 设置订单页弹出不遮住编辑框
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setWidth(width);
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Every dismissal (cancel, background, order, outside touch) brings window alpha back
			// to 1 after the 0.4 dimming applied when showing.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lParams = getWindow()
							.getAttributes();
					lParams.alpha = 1f;
					getWindow().setAttributes(lParams);
				}
			});
		}
		// 设置一些信息
		price_itemTextView.setText(String.format(
				getString(R.string.format_service_price), serviceModel.getPresent_price()));
		timeTextView.setText(String.format(
				getString(R.string.format_service_time), serviceModel.getService_time()));
		// The total uses this item's price and the current field text, which may be empty on the
		// first opening.
		totalTextView.setText(CommonUtils.getTotalMoney(context, serviceModel.getPresent_price(), numEditView.getText().toString().trim()));
		
		
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("xiao", "statusBarHeight==" + statusBarHeight);
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		// Dims the activity window while the popup is up; the dismiss listener resets it.
		lParams.alpha = 0.4f;
		getWindow().setAttributes(lParams);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
	}
	
	/**
	 * Index of the selected service item in model's service list; only a checked selection changes
	 * it, so unchecking keeps the previous index.
	 */
	private int posi = 0;
	/** 给fragmnet提供的一个接口, 当点击选中某个服务项时,要刷新一下价格 */
	public void Change(int position, boolean isChecked) {
		if(isChecked) {
			posi = position;
			serviceFragment.Change(position, isChecked);
		}
	}

}
