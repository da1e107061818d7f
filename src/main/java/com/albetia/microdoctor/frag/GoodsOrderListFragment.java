/*
 * Shows the user's goods orders as a paged pull-to-refresh list, filtered by the "order_mark"
 * argument, and opens order details when a row is tapped. A worker thread fetches one page into
 * tempList and pageCount, then posts to the Handler. On the main thread the Handler replaces the
 * list on page 1 and appends on later pages. A full page of 30 adds the footer and enables loading
 * the next page on scroll. Page 1 is requested from initValues and again on every onResume, so
 * returning from the details screen reloads the list.
 */
package com.albetia.microdoctor.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.albetia.microdoctor.GoodsOrderDetailsActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.GoodsOrderListAdapter;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.GoodsOrderListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品订单列表
 */
public class GoodsOrderListFragment extends HHBaseDataFragment  implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private static final int GET_ORDER_LIST = 0x00;
	private RefreshListView listView;
	protected List<GoodsOrderListModel> list;
	private GoodsOrderListAdapter adapter;
	private List<GoodsOrderListModel> tempList;
	private View footerView;
	/**
	 * 1-based page number; refresh and onResume reset it to 1, and scrolling to the end increments
	 * it.
	 */
	protected int pageIndex = 1;
	/**
	 * Size of the last fetched page, or 0 on failure; only 30 allows loading another page.
	 */
	protected int pageCount = 0;
	protected int visibleCount = 0;
	
	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.fragment_order_list, null);
		listView = getView(view, R.id.lv_goods_order);
		footerView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);
		
	}
	
	@Override
	protected void initValues() {
		topHeaderLayout.setVisibility(View.GONE);
		//设置分割线的高和颜色都是0
		listView.setDivider(null);
		listView.setDividerHeight(0);
		getOrderList();
	}

	@Override
	protected void onReloadData() {
		getOrderList();
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 *这个界面刷新
	 */
	public void refreshData(){
		getOrderList();
	}

	
	/**
	 * 获取订单列表
	 */
	private void getOrderList() {
		// The fragment's arguments must contain "order_mark"; the same value is passed to the
		// adapter.
		final String order_mark =getArguments().getString("order_mark");
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String json = UserDataManger.getOrderList(order_mark, user_id, pageIndex);
				tempList =ModelUtils.getModelList("code", "result", GoodsOrderListModel.class, json, true);
				// Fields are written on the worker thread before the message is sent, so the
				// Handler sees this page's result.
				pageCount = tempList == null?0:tempList.size();
				handler.sendEmptyMessage(GET_ORDER_LIST);
			}
		}).start();
	}
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GET_ORDER_LIST:
				//设置不显示下拉刷新
				listView.onRefreshComplete();
				
				// A page shorter than 30 means there are no more pages, so the footer is taken
				// away.
				if (pageCount != 30 && listView.getFooterViewsCount()>0) {
					listView.removeFooterView(footerView);
				}
				// Null means failure and empty means no orders; page 1 switches the base-class
				// state, and later pages only show a toast.
				if (tempList==null) {
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					}else{
						TipUtils.showToast(context, R.string.net_error);
					}
				}else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						onFirstLoadNoData();
					}else{
						TipUtils.showToast(context, R.string.no_data);
					}
				}else if (pageIndex == 1) {
					onFirstLoadSuccess();
					if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
					//重新创建全部数据
					list = new ArrayList<GoodsOrderListModel>();
					//添加新数据
					list.addAll(tempList);
					// The adapter also receives the order mark.
					adapter = new GoodsOrderListAdapter(context, list,getArguments().getString("order_mark"));
					listView.setAdapter(adapter);
				}else{
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
		pageIndex = 1;
		getOrderList();
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: a page of 30 rows is loaded and the user scrolls until visibleCount reaches 30,
		// then stops, so page 2 is requested.
		if (pageCount == 30 && adapter.getCount() == visibleCount && scrollState==SCROLL_STATE_IDLE) {
			pageIndex ++;
			getOrderList();
		}
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		//最后一个可见项在数据中的位置,不算头和尾
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() 
		-listView.getFooterViewsCount();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//排除header和footer
		if (position >= listView.getHeaderViewsCount() && position <= list.size() -1+listView.getHeaderViewsCount()) {
			//前面的是头的个数
			int posi = position - listView.getHeaderViewsCount();
			// With one header, position 1 maps to posi 0, the first order.
			Intent intent = new Intent(context,GoodsOrderDetailsActivity.class);
			intent.putExtra("order_id",list.get(posi).getOrder_id());
			startActivity(intent);
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads page 1 again, which replaces the list, so coming back from the details shows no
		// page twice.
		pageIndex = 1;
		getOrderList();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.i("wu", "zhixing onHiddenChanged");
			// When the fragment is shown again, this asks the list view to refresh itself.
			listView.onManualRefresh();
		}
	}

}
