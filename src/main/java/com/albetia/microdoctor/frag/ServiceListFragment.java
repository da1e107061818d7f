/*
 * Shows a paged, pull-to-refresh list of services for the stored class_id and opens a detail
 * screen when a row is tapped. getServiceList fetches one page on a new thread, stores the parsed
 * page in tempList and its size in pageCount, then posts GET_DATA to the handler. The handler
 * rebuilds the list for page 1 or appends to it for later pages. Scrolling to the end while idle,
 * after a page of exactly 30 items, raises pageIndex and fetches again; onRefresh resets pageIndex
 * to 1. The footer view stays only while the last page held 30 items.
 */
package com.albetia.microdoctor.frag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ServiceDetailsActivity;
import com.albetia.microdoctor.adapter.ServiceListAdapter;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;
import com.albetia.utils.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceListFragment extends HHBaseDataFragment implements
		OnRefreshListener, OnScrollListener,OnItemClickListener {

	private RefreshListView listView;
	private View footerView;

	private static final int GET_DATA = 0;
	// data
	private List<ServiceListModel> list;
	private List<ServiceListModel> tempList;

	private ServiceListAdapter adapter;

	private int pageIndex = 1;
	private int pageCount = 0;
	private int visibleCount = 0;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment, where the list views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
			dismissProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA:
				// A page of fewer than 30 items means no further page follows, so the loading
				// footer is removed.
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				// null means the request or parsing failed; on a later page only the footer goes,
				// and the rows already shown stay.
				if (tempList == null) {
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						listView.removeFooterView(footerView);
					}
				} else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						onFirstLoadNoData();
					} else {
						TipUtils.showToast(context, R.string.no_more_data);
					}
				} else {
					onFirstLoadSuccess();
					if (pageIndex == 1) {
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						// Page 1 replaces the data with a new list and adapter, so a refresh drops
						// earlier pages; later pages append to the same list.
						list = new ArrayList<ServiceListModel>();
						list.addAll(tempList);
						adapter = new ServiceListAdapter(context, list);
						listView.setAdapter(adapter);
					} else {
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}

				break;
			}

		}
	};

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.activity_base_listview, null);
		listView = getView(view, R.id.listview);
		footerView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		getServiceList();
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onReloadData() {
		getServiceList();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getServiceList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 服务列表信息
	 */
	private void getServiceList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String class_id =  UserInfoUtils.getUserInfo(context, "class_id");
				String result = MainDataManager.getServiceList(class_id, pageIndex);
				Log.i("xiao", "result===" + result);
				tempList = ModelUtils.getModelList("code", "result",
						ServiceListModel.class, result, true);
				// A failed parse counts as 0 items, which also stops paging in
				// onScrollStateChanged.
				pageCount = tempList == null ? 0 : tempList.size();
				handler.sendEmptyMessage(GET_DATA);
			}

		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < listView.getHeaderViewsCount()) {
			listView.onRefreshComplete();
			return;
		}
		if (position >= listView.getCount() - listView.getFooterViewsCount()) {
			return;
		}
		//跳转到服务详情
		Intent intent = new Intent(context,ServiceDetailsActivity.class);
		// Adapter rows start after the list's header views, so with one header, position 3 is list
		// index 2.
		intent.putExtra("id", list.get(position - listView.getHeaderViewsCount()).getItem_id());
		startActivity(intent);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// visibleCount equal to the adapter count means the last data row is on screen; the next
		// page is asked for only once scrolling has stopped.
		if (pageCount == 30 && visibleCount == adapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

			pageIndex++;
			getServiceList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Counts data rows up to the last visible one: first 25, 7 visible, 1 header and 1 footer
		// give 30.
		visibleCount = firstVisibleItem + visibleItemCount
				- listView.getHeaderViewsCount()
				- listView.getFooterViewsCount();

	}

}
