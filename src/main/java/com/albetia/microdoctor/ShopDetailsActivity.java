/*
 * Shows one shop's details. initValues reads the shop id and title from the intent and starts a
 * background load. The load's parsed model is posted to the handler as GET_DATA and, on success,
 * is drawn into the photo pager, contact rows, collect icon and service list. The handler runs on
 * the main thread and is where load and collect results reach the views; the load thread writes
 * the shared model field before sending its message. onClick routes by tag: the tagged collect
 * button toggles the favourite, and untagged views are switched by id to comment, dial, map,
 * booking or share actions.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.hhbaseutils.model.HHShareModel;
import com.albetia.hhbaseutils.share.ShareUtils;
import com.albetia.microdoctor.adapter.PhotoListAdapter;
import com.albetia.microdoctor.adapter.ShopServiceListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.PhotoListModel;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.microdoctor.model.ShopDetailsModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.Base64Utils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.AtMostListView;
import com.albetia.utils.view.SelectCircleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约详情页面
 */
public class ShopDetailsActivity extends BaseDataActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ViewPager viewPager;
	private SelectCircleView pointCircleView;
	private TextView numTextView,phoneTextView,addressTextView,distanceTextView,appointmenTextView;
	private LinearLayout addressLayout;
	private AtMostListView listView;
	/**
	 * Written on the load thread and read on the main thread once GET_DATA has been handled. Click
	 * handlers read it, so they rely on a load having finished.
	 */
	private ShopDetailsModel model;
	/**
	 * The shop's service items, taken from the model in setValueByModel; posi indexes into this
	 * list when booking.
	 */
	private List<ServiceListModel> list;
	private ShopServiceListAdapter adapter;
	private TextView collectTextView;
	
	/**
	 * Message kinds for the handler: one for the detail load and one each for the add-collect and
	 * remove-collect results.
	 */
	private final int GET_DATA = 0;
	private final int ADD_COLLECT = 1;
	private final int DELETE_COLLECT = 2;
	private String shop_id  = "";
	/**
	 * Index of the chosen service. It starts at 0 because setValueByModel pre-marks the first item
	 * as chosen.
	 */
	private int posi = 0;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message reports the end of a background request, so any progress dialog is
			// closed before branching.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DATA:
				// A null model is treated as a failed load and an empty one as a shop with no
				// data; only the success branch fills the views.
				if (model == null) {
					onFirstLoadDataFailed();
				}else if (model.isEmpty()) {
					onFirstLoadNoData();
				}else {
					onFirstLoadSuccess();
					setValueByModel();
				}
				break;
			case ADD_COLLECT:
				// arg1 holds the response code parsed by JsonParse. 100 marks the shop collected,
				// 103 shows the already-collected toast and switches the icon only if it still
				// shows uncollected, -1 shows a network error, and anything else shows failure.
				int code = msg.arg1;
				switch (code) {
				case 100:
					showToast(R.string.collect_su);
					model.setIs_collect("1");
					collectTextView.setBackgroundResource(R.drawable.collected);
					break;
				case 103:
					showToast(R.string.collect_re);
					
					if (model.getIs_collect().equals("0")) {
					model.setIs_collect("1");
					collectTextView.setBackgroundResource(R.drawable.collected);
					}
					
					break;
				case -1:
					showToast(R.string.net_error);
					break;

				default:
					
					showToast(R.string.collect_fa);
					break;
				}
				break;
			case DELETE_COLLECT:
				int code_del = msg.arg1;
				// Same code scheme as adding, except that only 100 changes state, resetting
				// is_collect to "0" and the icon to uncollected.
				switch (code_del) {
				case 100:
					showToast(R.string.collect_delete_su);
					model.setIs_collect("0");
					collectTextView.setBackgroundResource(R.drawable.collect);
					break;
				case -1:
					showToast(R.string.net_error);
					break;
				default:
					showToast(R.string.collect_delete_fa);
					break;
				}
				break;
			default:
				break;
			}
			
		}
	};
	@Override
	protected void initView() {
		
		// 初始化界面
		View view = View.inflate(context, R.layout.activity_shop_details, null);
		// 初始化轮播条
		viewPager = getView(view, R.id.viewpager);
		// 初始化小圆点
		pointCircleView = getView(view, R.id.scv_view_posi);
		// 初始化评论数量
		numTextView = getView(view, R.id.tv_shop_info_comment_num);
		// 电话
		phoneTextView = getView(view, R.id.tv_shop_info_phone);
		// 地址
		addressLayout = getView(view, R.id.ll_shop_info_address);
		// 详细地址
		addressTextView = getView(view, R.id.tv_shop_info_address);
		// 距离
		distanceTextView = getView(view, R.id.tv_shop_info_distance);
		// ListView
		listView = getView(view, R.id.listview);
		// 预约按钮
		appointmenTextView = getView(view, R.id.tv_shop_info_appointment);
		
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		//接收intent传过来的参数
		shop_id = getIntent().getStringExtra("id");
		titleBaseTextView.setText(getIntent().getStringExtra("title"));
		//设置顶部title栏右侧分享图标
		moreBaseTextView.setBackgroundResource(R.drawable.share);
		//更多按钮消失
		moreBaseTextView.setVisibility(View.INVISIBLE);
		//设置收藏按钮，插入
		collectTextView = new TextView(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds 10dp of space to the right of the collect button.
		lParams.setMargins(0, 0, DensityUtils.dip2px(context, 10), 0);
		collectTextView.setLayoutParams(lParams);
		//给按钮打个标记
		collectTextView.setTag("collect");
		collectTextView.setOnClickListener(this);
		moreBaseLayout.addView(collectTextView);
		// The right-hand bar stays hidden until setValueByModel shows it, so collect cannot be
		// tapped before a successful load.
		moreBaseLayout.setVisibility(View.INVISIBLE);
		//预处理请求
		getShopInfo();
	}

	@Override
	protected void initListeners() {
		// 监听器
		appointmenTextView.setOnClickListener(this);
		//顶部右侧
		moreBaseTextView.setOnClickListener(this);
		//拨打电话
		phoneTextView.setOnClickListener(this);
		//地图布局
		addressLayout.setOnClickListener(this);
		//评论
		numTextView.setOnClickListener(this);
		//ListView监听
		listView.setOnItemClickListener(this);
		//点的选中状态
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The pager's page index drives which dot is highlighted.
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls see the new extras, and shows
		// the shop it names.
		setIntent(intent);
		shop_id = intent.getStringExtra("id");
		titleBaseTextView.setText(intent.getStringExtra("title"));
		// The new shop's list will again start with its first item chosen, so the index is reset
		// to match.
		posi = 0;
		getShopInfo();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Retries the full detail request when the base activity asks for a reload.
		getShopInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only the collect button carries a tag; every other clickable view is handled by its id.
		if (v.getTag() == null) {
			switch (v.getId()) {
			case R.id.tv_shop_info_comment_num:
				intent = new Intent(context, CommListActivity.class);
				intent.putExtra("id", model.getShop_id());
				intent.putExtra("mark", 1);
				startActivity(intent);
				break;
			// 打电话
			case R.id.tv_shop_info_phone:
				//打电话
				intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + model.getTel_phone()));
				startActivity(intent);
				break;
			// 地图
			case R.id.ll_shop_info_address:
				intent = new Intent(context, MapActivity.class);
				// 纬度
				intent.putExtra("la", model.getLatitude());
				// 经度
				intent.putExtra("lo", model.getLongitude());
				intent.putExtra("only_show_map", true);
				// 标题
				intent.putExtra("title", model.getShop_name());
				startActivity(intent);
				break;
			// 预约信息
			case R.id.tv_shop_info_appointment:
				// Booking requires login. A logged-in user books the service at posi, passing
				// along the shop id and name.
				if (UserInfoUtils.isLogin(context)) {
					if (list != null && list.size() > 0) {
						ServiceListModel serviceModel = list.get(posi);
						intent = new Intent(context, TimeListActivity.class);
						intent.putExtra("id", model.getShop_id());
						intent.putExtra("shop_name", model.getShop_name());
						intent.putExtra("model", serviceModel);
						intent.putExtra("mark", 1);
					}
				}else {
					//登录
					intent = new Intent(context,LoginActivity.class);
				}
				startActivity(intent);
				break;
			// 分享
			case R.id.tv_base_top_more:
				HHShareModel shareModel = new HHShareModel();
				shareModel.setTitle(model.getShop_name());
				shareModel.setDescription(model.getShop_name());
				List<PhotoListModel> photoModels = model.getPhotolist();
				if (photoModels != null && photoModels.size() > 0) {
					// When photos exist, the first photo's source image is shared. Otherwise the
					// bundled default image is decoded and attached as a thumbnail bitmap.
					shareModel.setImageUrl(photoModels.get(0).getSource_img());
				}else {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
					if (bitmap != null) {
						shareModel.setThumpBitmap(bitmap);
					}
				}
				
				// A missing user id falls back to "0", the same default the detail request uses.
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				if (TextUtils.isEmpty(user_id)) {
					user_id = "0";
				}
				Base64Utils.encode(user_id, 1);
				shareModel.setLinkUrl("");
				ShareUtils.getInstance().showShareWindow(this, shareModel);
				break;
			default:
				break;
			}
		}else {
			// Collect toggles on is_collect: "0" adds and any other value removes. Nothing happens
			// until a non-empty model has loaded, and logged-out users are sent to login.
			if (UserInfoUtils.isLogin(context)) {
				if (model != null && !model.isEmpty()) {
					if (model.getIs_collect().equals("0")) {
						addCollect();
					}else {
						deleteCollect();
					}
				}
			}else {
				intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	// 预处理
	private void getShopInfo() {
		// Runs the request off the main thread. It sends the user id (default "0") and the stored
		// latitude and longitude strings along with the shop id.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				if (TextUtils.isEmpty(user_id)) {
					user_id = "0";
				}
				// 纬度
				String la = UserInfoUtils.getUserInfo(context, "la");
				// 经度
				String lo = UserInfoUtils.getUserInfo(context, "lo");
				String result = MainDataManager.getShopInfo(shop_id, user_id, la, lo);
				Log.i("xiao", "result=="+result);
				// The field is replaced before the message is sent, so the handler reads this
				// result. A null result is reported as a failed load.
				model = ModelUtils.getModel("code", "result", ShopDetailsModel.class, result, true);
				handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}
	
	// 添加收藏
	private void addCollect() {
		// The dialog is shown on the main thread before the worker starts; the handler dismisses
		// it when the result arrives.
		showProgressDialog(R.string.collect_wait);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				String result = MainDataManager.addCollect(shop_id, user_id, "1");
				int code = JsonParse.getResponceCode(result);
				// A pooled message: what selects the handler branch and arg1 carries the parsed
				// response code.
				Message msg = handler.obtainMessage();
				msg.what = ADD_COLLECT;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void deleteCollect(){
		showProgressDialog(R.string.delete_collect_wait);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				String result = MainDataManager.deleteCollect(shop_id, user_id, "1");
				int code_del = JsonParse.getResponceCode(result);
				Message msg = handler.obtainMessage();
				msg.what = DELETE_COLLECT;
				msg.arg1 = code_del;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	// 更新数据
	private void setValueByModel() {
		// Reveals the collect button now that a model exists to toggle.
		moreBaseLayout.setVisibility(View.VISIBLE);
		// 轮播条
		setTopImage(model.getPhotolist());
		// 评论数
		String comm_num = String.format(getString(R.string.format_shop_comment_num), model.getComment_count());
		numTextView.setText(Html.fromHtml(comm_num));
		// 电话
		phoneTextView.setText(model.getTel_phone());
		// 地址
		addressTextView.setText(model.getShop_address());
		// 距离
		distanceTextView.setText(model.getDistance());
		// 收藏
		// 0为未收藏，1为收藏
		if (model.getIs_collect().equals("0")) {
			collectTextView.setBackgroundResource(R.drawable.collect);
		}else {
			collectTextView.setBackgroundResource(R.drawable.collected);
		}
		// 项目列表
		list = model.getServiceitemlist();
		if (list != null && list.size() > 0) {
			// Marks the first service as chosen so the list highlight agrees with posi, which
			// starts at 0.
			list.get(0).setIs_chooseIgnore(true);
			adapter = new ShopServiceListAdapter(context,list);
			listView.setAdapter(adapter);
		} 
		// The booking button shows only when is_can_appointment is "1" and there is at least one
		// service. For example, "1" with an empty list still hides it.
		if(model.getIs_can_appointment().equals("1")){
			if(list == null || list.size()==0){
				appointmenTextView.setVisibility(View.GONE);
			}else{
				appointmenTextView.setVisibility(View.VISIBLE);
			}
		}else{
			appointmenTextView.setVisibility(View.GONE);
		}
	}

	// 设置顶部轮播条图片
	private void setTopImage(final List<PhotoListModel> photoList) {
		//设置viewPager的高度
		setViewPagerHeight();
		
		//设置小圆点layout的位置
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Places the dots centred along the bottom edge, 10dp above it.
		lp.bottomMargin = DensityUtils.dip2px(context, 10);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		pointCircleView.setLayoutParams(lp);
		
		if (photoList != null && photoList.size() > 0) {
			viewPager.setVisibility(View.VISIBLE);
			// A single photo needs no dots. Otherwise the old dots are removed before one is added
			// per photo, so a reload does not stack extra dots.
			if (photoList.size() == 1) {
				pointCircleView.setVisibility(View.GONE);
			} else {
				pointCircleView.setVisibility(View.VISIBLE);
				pointCircleView.removeAllButtons();
				pointCircleView.addRadioButtons(photoList.size());
			}
			// The big and source image lists are parallel to photoList, index for index.
			List<String> bigList = new ArrayList<String>();
			List<String> smallList = new ArrayList<String>();
			for (int i = 0; i < photoList.size(); i++) {
				bigList.add(photoList.get(i).getBig_img());
				smallList.add(photoList.get(i).getSource_img());
			}
			
			viewPager.setAdapter(new PhotoListAdapter(context, photoList, bigList, smallList));
		} else {
			viewPager.setVisibility(View.GONE);
		}

	}

	private void setViewPagerHeight() {
		int width = ScreenUtils.getScreenWidth(context);
		// Keeps a 2:1 banner; for example, a 1080px-wide screen gives a 540px-tall pager.
		int height = width / 2;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(lp);
	}
	
	/**
	 * Takes the position of the tapped service, stores it in posi and marks only that item as
	 * chosen, clearing the rest so the adapter redraws a single selection.
	 */
	public void Change(int position, boolean isChecked) {
		for (int i = 0; i < list.size(); i++) {
			if (i == position) {
				posi = position;
				list.get(i).setIs_chooseIgnore(true);
			}else {
				list.get(i).setIs_chooseIgnore(false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header rows, so clicks on headers or past the last item are
		// ignored. For example, with one header and three items, positions 1 to 3 map to items 0
		// to 2.
		if (position < listView.getHeaderViewsCount()) {
			return;
		}
		if (position > (list.size() - 1 + listView.getHeaderViewsCount())) {
			return;
		}
		
		// This local shadows the field, so opening an item's details does not change the booking
		// selection.
		int posi = position - listView.getHeaderViewsCount();
		// 预约详情
		Intent intent = new Intent(context, ServiceDetailsActivity.class);
		// 传递项目id
		intent.putExtra("id", model.getServiceitemlist().get(posi).getItem_id());
		intent.putExtra("is_show", true);
		startActivity(intent);
	}

}
