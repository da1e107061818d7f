/*
 * Shows the shop list with an advert banner above it and three filter buttons for area, sort order
 * and type, and opens a shop's details when a row is tapped. getShopList reads class_id and
 * location from user info and fetches one page with the current filter fields on a new thread. It
 * posts the parsed model to the handler, tagged with a load number; the handler keeps only the
 * newest reply and fills the banner through setAdverImage and the rows through setShopData.
 * Choosing a filter item, returning a city from another activity or pulling to refresh resets
 * pageIndex to 1, and scrolling to the end after a full page of 30 advances it. The area list is
 * fetched on first use and then kept in areaList.
 */
package com.albetia.microdoctor.frag;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ShopDetailsActivity;
import com.albetia.microdoctor.adapter.AdvertListAdapter;
import com.albetia.microdoctor.adapter.ShopListAdapter;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.imp.OnWindowItemClickListener;
import com.albetia.microdoctor.model.AdverListModel;
import com.albetia.microdoctor.model.AreaListModel;
import com.albetia.microdoctor.model.ModulesShopModel;
import com.albetia.microdoctor.model.ShopListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.utils.WindowUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;
import com.albetia.utils.view.RefreshListView.OnRefreshListener;
import com.albetia.utils.view.SelectCircleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopListFragment extends HHBaseDataFragment implements
		OnClickListener, OnScrollListener, OnItemClickListener,
		OnRefreshListener {

	// 控件
	private TextView areaTextView, orderTextView,
			typeTextView;
	private LinearLayout areaLayout, orderLayout, typeLayout;
	private RefreshListView listView;
	private ViewPager viewPager;
	// 底部圆点控件
	private SelectCircleView pointCircleView;
	private View footerView;
	// 顶部布局
	private View headerView;
	// 筛选View
	private View filterView;
	// data
	private ModulesShopModel model;
	private List<ShopListModel> list;
	private List<ShopListModel> tempList;
	private List<AdverListModel> adverList;

	private List<AreaListModel> areaList;
	private List<String> orderList;
	private List<String> selectList;

	private ShopListAdapter adapter;

	/**
	 * Message codes: GET_DATA carries a parsed shop page in obj and its load number in arg1, while
	 * GET_AREA only signals that areaList was written.
	 */
	private final int GET_DATA = 0;
	private final int GET_AREA = 1;

	protected int pageIndex = 1;
	// 0 while a load runs, so no next page is asked meanwhile.
	protected int pageCount = 0;
	protected int visibleCount = 0;
	// Counts the loads started; only the reply of the latest one is taken.
	private int loads = 0;

	// 请求参数
	private int is_coupon = 0; // 是否优惠买单 1是 0否
	private int is_appointment = 0; // 是否可预约 1是 0否
	private int order = 0;// 选中第几个 从0开始
	private String user_id = "0";// 当前登录用户id
	private String area_id = "0";// 区县id 使用默认值
	private String city_id = "0";

	/**
	 * Runs on the looper of the thread that creates the fragment, so all view changes asked for by
	 * the two worker threads happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ends the pull-to-refresh state for every message, including dropped stale replies
			// and area replies.
			listView.onRefreshComplete();
			switch (msg.what) {
			case GET_DATA:
				// A reply that a refresh, filter or next load has since replaced is dropped. The reply
				// comes in the message, so another load's thread cannot overwrite it.
				if (msg.arg1 != loads) {
					break;
				}
				model = (ModulesShopModel) msg.obj;
				// A missing or empty model becomes an empty page, and adverList then keeps
				// whatever the previous load set.
				if (model == null || model.isEmpty()) {
					tempList = new ArrayList<ShopListModel>();
				} else {
					tempList = model.getArrivalshoplist();
					adverList = model.getAdvertlist();
				}
				// tempList can still be null here if the model's list is null. setShopData treats
				// that like a failed page.
				pageCount = tempList == null ? 0 : tempList.size();
				// Both cases return before the banner and list are touched. An empty later page goes on
				// to setShopData, which says there is no more data.
				if (model == null) {
					onFirstLoadDataFailed();
					return;
				} else if (model.isEmpty() && pageIndex == 1) {
					onFirstLoadNoData();
					return;
				} else {
					onFirstLoadSuccess();
					setAdverImage();
					setShopData();
				}

				break;
			case GET_AREA:
				// areaList is written by getAreaList's thread before it sends GET_AREA.
				if (areaList == null) {
					TipUtils.showToast(context, R.string.net_error);
				} else if (areaList.size() == 0) {
					TipUtils.showToast(context, R.string.no_data);
				} else {
					// 添加一个不定的区域item
					AreaListModel areaModel = new AreaListModel();
					// The added first entry has area_id "0", the same value area_id starts with,
					// so choosing it puts the area filter back to that value. Inserting at index 0
					// keeps window positions equal to areaList indexes.
					areaModel.setArea_id("0");
					areaModel.setArea_name(getString(R.string.modules_filter_area));
					areaList.add(0, areaModel);
					showFilterWindow(areaList, null, 0);
				}

				break;
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		// 初始化控件
		View view = View.inflate(context, R.layout.frag_modules_list, null);
		listView = getView(view, R.id.rlv_modules);
		// 筛选布局
		filterView = View.inflate(context, R.layout.include_top_filter, null);
		areaLayout = getView(filterView, R.id.ll_filter_area);
		orderLayout = getView(filterView, R.id.ll_filter_order);
		typeLayout = getView(filterView, R.id.ll_filter_type);
		areaTextView = getView(filterView, R.id.tv_filter_area);
		orderTextView = getView(filterView, R.id.tv_filter_order);
		typeTextView = getView(filterView, R.id.tv_filter_type);
		// 头布局
		headerView = View.inflate(context, R.layout.include_common_viewpager,
				null);
		viewPager = getView(headerView, R.id.viewpager);
		pointCircleView = getView(headerView, R.id.scv_view_posi);
		// 底布局
		footerView = View.inflate(context, R.layout.item_footer, null);

		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.modules_main_home);
		addViewBelowHead(filterView);
		// 获取城市id
		city_id = UserInfoUtils.getUserInfo(context, "city_id");
		// TextUtils.isEmpty covers both a null and an empty stored value; either falls back to
		// "0".
		if (TextUtils.isEmpty(city_id)) {
			city_id = "0";
		}
		// 获取商圈商家列表
		getShopList();
	}

	@Override
	protected void initListeners() {
		areaLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		backBaseTextView.setOnClickListener(this);

		// 添加页卡切换监听
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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

	}

	@Override
	protected void onReloadData() {
		// 重新获取商家列表
		getShopList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_base_top_back:
			getActivity().finish();
			break;
		case R.id.ll_filter_area:
			// null means the areas were never fetched or the last fetch failed, so the click
			// fetches them, and the window then opens from the handler instead of here.
			if (areaList == null) {
				// 没有获取地区列表要先获取地区列表
				getAreaList();
			} else if (areaList.size() == 0) {
				TipUtils.showToast(context, R.string.no_data);
			} else {
				// 显示地区窗口
				showFilterWindow(areaList, null, 0);
			}
			break;
		case R.id.ll_filter_order:
			// 显示排序窗口
			if (orderList == null) {
				// 初始化
				orderList = Arrays.asList(getResources().getStringArray(
						R.array.shop_filter_order));
			}
			showFilterWindow(null, orderList, 1);
			break;
		case R.id.ll_filter_type:
			// 显示类型筛选窗口
			if (selectList == null) {
				selectList = Arrays.asList(getResources().getStringArray(
						R.array.shop_filter_select));
			}
			showFilterWindow(null, selectList, 2);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// 重新获取商家列表
		pageIndex = 1;
		getShopList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < listView.getHeaderViewsCount()) {
			// A tap on a header row, such as the banner, only ends any refresh state and opens
			// nothing.
			listView.onRefreshComplete();
			return;
		}
		// A tap on the footer opens nothing.
		if (position >= listView.getCount() - listView.getFooterViewsCount()) {
			return;
		}
		// 跳转至商家详情
		Intent intent = new Intent(context, ShopDetailsActivity.class);
		// Rows are offset by the header count, so with two headers, position 5 is list index 3.
		intent.putExtra("id",
				list.get(position - listView.getHeaderViewsCount())
						.getShop_id());
		intent.putExtra("title",list.get(position - listView.getHeaderViewsCount())
				.getShop_name());
		startActivity(intent);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next page is asked for only after the last reply held exactly 30 rows, the last data
		// row is visible and scrolling has stopped.
		if (pageCount == 30 && adapter.getCount() == visibleCount
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

			pageIndex++;
			getShopList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Example: first 28, 5 visible, 2 headers and 1 footer give 30, which matches an adapter
		// holding 30 rows.
		visibleCount = firstVisibleItem + visibleItemCount
				- listView.getHeaderViewsCount()
				- listView.getFooterViewsCount();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is read for a city id and name; any other result leaves the filters
		// and the list as they were.
		if (resultCode == Activity.RESULT_OK) {
			// 获取城市城市id和name
			city_id = data.getStringExtra("id");
			backBaseTextView.setText(data.getStringExtra("name"));
			// 获取商圈商家列表
			pageIndex = 1;
			showAnim();
			getShopList();
		}

	}

	/**
	 * 添加布局在标题头的下面
	 * 
	 * @param view
	 *            需要添加的view
	 */
	private void addViewBelowHead(View view) {
		// 初始化布局参数
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 40));
		// The bar's height is 40dp, converted to pixels for the screen density.
		layoutParams.addRule(RelativeLayout.BELOW, topBaseLayout.getId());
		topBaseLayout.addView(view, layoutParams);
	}

	/**
	 * 显示动画
	 */
	private void showAnim() {
		// Shows the base class's loading view and hides the error view and the list until the
		// reply arrives.
		loaddingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		containerBaseLayout.setVisibility(View.GONE);
		animationDrawable.start();
	}

	/**
	 * 获取商圈商家列表
	 */
	private void getShopList() {
		pageCount = 0;
		// Captured in a final local so the worker thread reports the number it was started with,
		// not a later value of loads.
		final int load = ++loads;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String class_id = UserInfoUtils.getUserInfo(context, "class_id");
				String la = UserInfoUtils.getUserInfo(context, "la");
				String lo = UserInfoUtils.getUserInfo(context, "lo");
				// Filter fields and pageIndex are read on the worker thread when this line runs,
				// not when the thread was started.
				String result = MainDataManager.getShopList(class_id, city_id,
						area_id, order, is_coupon, is_appointment, user_id, la,
						lo, pageIndex);
				Log.i("xiao", "result==" + result);
				// Parsing also runs on this thread, so the main thread receives a finished model;
				// the handler treats null as a failed load.
				handler.obtainMessage(GET_DATA, load, 0, ModelUtils.getModel("code", "result",
						ModulesShopModel.class, result, true)).sendToTarget();
			}
		}).start();
	}

	/**
	 * 获取地区列表
	 */
	private void getAreaList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = MainDataManager.getAreaList(city_id);
				Log.i("xiao", "result==" + result);
				// Written here and read on the main thread by the handler and by onClick.
				areaList = ModelUtils.getModelList("code", "result",
						AreaListModel.class, result, true);
				handler.sendEmptyMessage(GET_AREA);
			}
		}).start();
	}

	/**
	 * 设置viewpager的高度
	 */
	private void setViewPagerHeight() {
		// 获取屏幕宽度
		int framwidth = ScreenUtils.getScreenWidth(context);
		// The banner height is a quarter of the screen width, so 1080 px wide gives 270 px high.
		int frameheight = framwidth / 4;
		viewPager.setLayoutParams(new FrameLayout.LayoutParams(framwidth,
				frameheight));
	}

	/**
	 * 设置滚动图片
	 */
	private void setAdverImage() {
		// Removing it first keeps a single banner header however many loads run. It is added here,
		// before setShopData calls setAdapter, because older Android ListView versions throw on
		// headers added afterwards.
		if (listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView(headerView);
		}
		listView.addHeaderView(headerView);

		// 设置viewpager的高度
		setViewPagerHeight();
		// 设置控制动态点和图片水平居中
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = DensityUtils.dip2px(context, 10);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		pointCircleView.setLayoutParams(lp);
		// One advert hides the dots. More adverts rebuild the dots with one per advert, and
		// onPageSelected keeps the selected dot in step with the page.
		if (adverList.size() > 0) {
			viewPager.setVisibility(View.VISIBLE);
			if (adverList.size() == 1) {
				pointCircleView.setVisibility(View.GONE);
			} else {
				pointCircleView.setVisibility(View.VISIBLE);
				pointCircleView.removeAllButtons();
				pointCircleView.addRadioButtons(adverList.size());
			}
			// A new adapter on each load replaces the previous adverts.
			viewPager.setAdapter(new AdvertListAdapter(context, adverList));
		} else {
			viewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充商家列表
	 */
	private void setShopData() {
		// A page of fewer than 30 rows, including a failed or empty one, removes the footer
		// because no next page will be asked for.
		if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
		if (tempList == null) {
			if (pageIndex == 1) {
				// A failed first page still gets an empty adapter, so the old rows are cleared.
				tempList = new ArrayList<ShopListModel>();
				listView.setAdapter(new ShopListAdapter(context, tempList));
			} else {
				listView.removeFooterView(footerView);
			}
		} else if (tempList.size() == 0) {
			if (pageIndex == 1) {
				// An empty first page shows an empty list, but list and adapter keep their
				// previous objects; pageCount is 0, so onScrollStateChanged asks for nothing from
				// them.
				listView.setAdapter(new ShopListAdapter(context, tempList));
			} else {
				TipUtils.showToast(context, R.string.no_more_data);
			}
		} else {
			// 加载成功
			if (pageIndex == 1) {
				// Page 1 gets a new list and adapter and drops earlier pages. The footer is added
				// before setAdapter, in the same order the header is added in setAdverImage.
				list = new ArrayList<ShopListModel>();
				list.addAll(tempList);
				adapter = new ShopListAdapter(context, list);
				if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
				}
				listView.setAdapter(adapter);
			} else {
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 显示筛选窗口
	 * 
	 * @param mark
	 *            0-地区 1-排序 2-类型
	 */
	private void showFilterWindow(final List<AreaListModel> areaModels,
			final List<String> stringList, final int mark) {
		// A non-null areaModels selects the area path; otherwise mark tells the order window (1)
		// from the type window (any other value), since both pass plain strings.
		WindowUtils.showStringWindow(topBaseLayout, topBaseLayout, areaModels,
				stringList, new OnWindowItemClickListener() {

					@Override
					public void onWindowItemClick(int position) {
						if (areaModels == null) {
							if (mark == 1) {
								// 按排序筛选
								order = position;
								orderTextView.setText(orderList.get(position));
							} else {
								// 按类型
								if (position == 0) {
									is_appointment = 0;
									is_coupon = 0;
								} else if (position == 1) {
									is_appointment = 1;
									is_coupon = 0;
								} else {
									is_appointment = 0;
									is_coupon = 1;
								}
								// 显示选择状态
								typeTextView
										.setText(selectList.get(position));

							}
						} else {
							// 按地区筛选
							areaTextView.setText(areaList.get(position)
									.getArea_name());

							// Reads areaList rather than areaModels; both are the same list in
							// every call here.
							area_id = areaList.get(position).getArea_id();
						}
						// 重新加载数据
						pageIndex = 1;
						showAnim();
						getShopList();
					}

					@Override
					public void onWindowDismiss() {

					}
				});
	}

}
