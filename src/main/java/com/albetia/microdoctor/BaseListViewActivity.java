/*
 * getDataListInThread fetches one page on a new thread and turns the subclass's result and code
 * into 100 (rows), 101 (empty) or a failure code. It sends that code, with the page number, to
 * handler on the main thread. handler replaces the list and adapter for page 1 and appends rows
 * for later pages. Scrolling drives paging: a full last page, with its last row on screen at rest,
 * requests pageIndex + 1.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged pull-to-refresh list screen. Subclasses fetch one page (30 rows) in getDataList, which runs
 * on a worker thread, and build the adapter in instanceAdapter. A subclass may set baseCode to the
 * response code in getDataList; when it does not, a null list counts as failed. An empty page counts
 * as no data either way.
 */
public abstract class BaseListViewActivity<T> extends BaseDataActivity implements AbsListView.OnScrollListener,
		RefreshListView.OnRefreshListener {
	private static final int GET_DATA_LIST = 0;
	/**
	 * A page of exactly this size means more may follow; a shorter one ends paging.
	 */
	private static final int PAGE_SIZE = 30;
	protected RefreshListView listView;
	protected List<T> list = new ArrayList<T>();
	protected SimpleBaseAdapter<T> adapter;
	protected int baseCode = 0;
	protected int pageIndex = 1;
	/**
	 * Rows in the last page received; zeroed while the next page is pending, so scrolling cannot
	 * request it twice.
	 */
	private int pageCount = 0;
	private int visibleCount = 0;
	private View footerView;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_base_listview, null);
		listView = getView(view, R.id.listview);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
	}

	/** The first load starts here, once the subclass has set up the views that getDataList uses. */
	@Override
	protected void initListeners() {
		footerView = View.inflate(context, R.layout.item_footer, null);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		getDataListInThread();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		pageIndex = 1;
		getDataListInThread();
	}

	// 在线程获取数据列表
	protected void getDataListInThread() {
		// Captured so the reply carries the page that was asked for, even if pageIndex changes
		// meanwhile.
		final int page = pageIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				baseCode = 0;
				List<T> result = getDataList(page);
				int code = responseCode();
				// Codes other than 0 and 100 pass through and end in the failure branch; 0 and 100
				// are replaced from the list, so code 100 with an empty list becomes 101.
				if (code == 0 || code == 100) {
					code = result == null ? -1 : result.size() == 0 ? 101 : 100;
				}
				handler.sendMessage(handler.obtainMessage(GET_DATA_LIST, page, code, result));
			}
		}).start();
	}

	/** The response code that the subclass set in getDataList, 0 when it set none. */
	protected int responseCode() {
		return baseCode;
	}

	// 获取需要显示的数据列表
	protected abstract List<T> getDataList(int page);

	protected abstract SimpleBaseAdapter<T> instanceAdapter(List<T> list);

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getDataListInThread();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested when the last page was full and its last row is on screen.
		if (pageCount == PAGE_SIZE && adapter != null && adapter.getCount() == visibleCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageCount = 0;
			pageIndex++;
			TipUtils.showProgressDialog(context);
			getDataListInThread();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Index just past the last visible data row: with 1 header, 30 rows and 1 footer,
		// firstVisibleItem 24 and 8 visible items give 24+8-1-1 = 30, equal to the adapter count.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			TipUtils.dismissProgressDialog();
			listView.onRefreshComplete();
			int page = msg.arg1;
			// A null list counts as zero rows, so pageCount becomes 0 and the footer is removed.
			List<T> tempList = msg.obj == null ? new ArrayList<T>() : (List<T>) msg.obj;
			pageCount = tempList.size();
			if (pageCount != PAGE_SIZE && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerView);
			}
			switch (msg.arg2) {
			case 100:
				if (page == 1) {
					onFirstLoadSuccess();
					if (pageCount == PAGE_SIZE && listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
					// Page 1 copies the rows into a new list and builds a new adapter, dropping
					// earlier rows.
					list = new ArrayList<T>(tempList);
					adapter = instanceAdapter(list);
					listView.setAdapter(adapter);
				} else {
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 101:
				if (page == 1) {
					// An empty first page still sets an empty adapter, so previous rows disappear.
					list = new ArrayList<T>();
					adapter = instanceAdapter(list);
					listView.setAdapter(adapter);
					onFirstLoadNoData();
				} else {
					TipUtils.showToast(context, R.string.no_more_data);
				}
				break;
			default:
				if (page == 1) {
					onFirstLoadDataFailed();
				} else {
					TipUtils.showToast(context, R.string.net_error);
				}
				break;
			}
		}
	};
}
