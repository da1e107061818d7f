/*
 * Base class for fragments that show paged lists: a subclass supplies getDataList for a page
 * number and instanceAdapter for a list, and this class fetches pages on a worker thread and shows
 * them in the swipe list. The worker hands each page to the handler, which updates the list.
 * Pull-to-refresh goes back to page 1, and stopping at the end of the list asks for the next page
 * when the last page was full. The handler reads code to decide whether to replace the list,
 * append to it, or show an empty or failed state.
 */
package com.albetia.microdoctor.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.view.swipe.SwipeRefreshListView;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewFragment<T> extends HHBaseDataFragment implements AbsListView.OnScrollListener, RefreshListView.OnRefreshListener {
	protected SwipeRefreshListView listView;
	protected List<T> list;
	/**
	 * Page most recently fetched by the worker thread; the handler reads it after the message
	 * arrives.
	 */
	private List<T> tempList;
	protected int pageIndex = 1;
	/**
	 * Size of the last fetched page; a value of 30 counts as a full page, meaning more data may
	 * follow.
	 */
	protected int pageCount = 0;
	/**
	 * Index just past the last visible data row, not counting header and footer rows; set in
	 * onScroll.
	 */
	protected int visibleCount = 0;
	protected static final int GET_DATA_LIST = 0;
	protected SimpleBaseAdapter<T> adapter;
	/**
	 * Result status the handler branches on; this class only reads it, and the default 0 leads to
	 * the failure branch.
	 */
	protected int code = 0;
	/**
	 * Loading footer, added after a full first page and removed once a page comes back short.
	 */
	private View footerView;

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.fragment_base_swipe, null);
		listView = view.findViewById(R.id.rlv_plastic_post);
		footerView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);

	}

	@Override
	protected void initValues() {
		topHeaderLayout.setVisibility(View.GONE);
		getDataListInThread();

	}

	@Override
	protected void initListeners() {
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);

	}

	@Override
	protected void onReloadData() {
		getDataListInThread();
	}

	// 在线程获取数据列表
	protected void getDataListInThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread; a null result becomes an empty list, so pageCount and
				// the handler never see null.
				tempList = getDataList(pageIndex);
				if (tempList == null) {
					tempList = new ArrayList<T>();
				}
				pageCount = tempList.size();
				handler.sendEmptyMessage(GET_DATA_LIST);
			}
		}).start();
	}

	// 获取需要显示的数据列表
	protected abstract List<T> getDataList(int pageIndex);

	@Override
	public void onRefresh() {
		this.pageIndex = 1;
		getDataListInThread();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: after a full page of 30, scrolling until the last row shows gives visibleCount
		// 30, which equals adapter.getCount(), so page 2 is requested once scrolling stops.
		// adapter is set by the handler when a first page loads.
		if (pageCount == 30 && adapter.getCount() == visibleCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			showProgressDialog();
			getDataListInThread();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Example: first visible 25, 7 visible rows, 1 header and 1 footer give 25 + 7 - 1 - 1 =
		// 30.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	/**
	 * Called when a first page loads, to wrap the new list; later pages reuse that adapter.
	 */
	protected abstract SimpleBaseAdapter<T> instanceAdapter(List<T> list);

	/**
	 * Created with the fragment, so its messages are handled on that thread and the UI calls below
	 * run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GET_DATA_LIST:
				listView.onRefreshComplete();
				// A short page ends paging, so the loading footer is removed.
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				// 100: page 1 replaces the list and adapter, later pages append. 101: page 1 shows
				// the fetched list and the no-data state, later pages only show a toast. 110
				// replaces the list on any page. Any other value is a failure.
				switch (code) {
				case 100:
					if (pageIndex == 1) {
						onFirstLoadSuccess();
						Log.i("car", "code==" + code);
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						list = new ArrayList<T>();
						list.addAll(tempList);
						adapter = instanceAdapter(list);
						listView.setAdapter(adapter);
					} else {
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
					break;
				case 101:
					if (pageIndex == 1) {
						list = new ArrayList<T>();
						list.addAll(tempList);
						adapter = instanceAdapter(list);
						listView.setAdapter(adapter);
						onFirstLoadNoData();
					} else {
						TipUtils.showToast(context, R.string.no_more_data);
					}
					break;
				case 110:
					onFirstLoadSuccess();
					list = new ArrayList<T>();
					list.addAll(tempList);
					adapter = instanceAdapter(list);
					listView.setAdapter(adapter);
					break;
				default:
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						TipUtils.showToast(context, R.string.net_error);
					}
					break;
				}
				break;

			}
		}
	};

}
