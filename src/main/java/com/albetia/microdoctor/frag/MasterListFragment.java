/*
 * Loads a paged list of masters for the stored class, city and coordinates, 30 per page, and opens
 * a master's details on tap. getMasterList fetches and parses on a worker thread and posts the
 * list, tagged with its page, to handler. Page 1, including after pull-to-refresh, replaces the
 * list; later pages append to it. Scrolling to the last row after a full page raises pageIndex and
 * loads the next page, and the footer stays only while a full page suggests more.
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
import android.widget.AdapterView;

import com.albetia.microdoctor.MasterDetailsActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.MasterListAdapter;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.MasterListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MasterListFragment extends HHBaseDataFragment implements
		RefreshListView.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final int GET_DATA = 0;
	private RefreshListView listView;
	private MasterListAdapter adapter;
	/**
	 * list backs the adapter and grows page by page; tempList holds only the last page received.
	 */
	private List<MasterListModel> list, tempList;
	/**
	 * pageCount is the size of the last fetched page. 30 counts as a full page, meaning more pages
	 * may follow. It is 0 while a load runs, so no next page is asked meanwhile.
	 */
	private int pageIndex = 1, pageCount = 0, visibleCount = 0;
	/**
	 * Loading footer, added after a full first page and removed once a short, empty or failed page
	 * arrives.
	 */
	private View footerView;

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
		getMasterList();
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onReloadData() {
		getMasterList();
	}
	
	@Override
	public void onRefresh() {
		// Restarts at page 1, so the handler rebuilds list and adapter instead of appending.
		pageIndex = 1;
		getMasterList();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The refresh spinner and progress dialog close for every message, including stale
			// replies that are then dropped.
			listView.onRefreshComplete();
			dismissProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA:
				// A reply for another page than the one now wanted (a refresh came while it loaded) is
				// dropped. The page comes in the message, so another load's thread cannot overwrite it.
				if (msg.arg1 != pageIndex) {
					break;
				}
				tempList = (List<MasterListModel>) msg.obj;
				pageCount = tempList == null ? 0 : tempList.size();
				// A page shorter than 30, or null, means no more pages. For example, a second page
				// of 12 removes the footer, and pageCount 12 also stops onScrollStateChanged from
				// asking for page 3.
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				if (tempList == null) {
					// Only a failure on page 1 switches to the base error view; a later failure
					// keeps the rows already shown.
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						listView.removeFooterView(footerView);
					}
				} else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						onFirstLoadNoData();
					} else {
						// An empty later page only shows a toast; existing rows stay.
						TipUtils.showToast(context, R.string.no_more_data);
					}
				} else {
					onFirstLoadSuccess();
					if (pageIndex == 1) {
						// The footer is added only on a full first page of 30, before setAdapter.
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						// Page 1 replaces both the backing list and the adapter, so a refresh
						// discards all rows loaded before.
						list = new ArrayList<MasterListModel>();
						list.addAll(tempList);
						adapter = new MasterListAdapter(context, list);
						listView.setAdapter(adapter);
					} else {
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void getMasterList() {
		pageCount = 0;
		// The page is copied before the thread starts and returned as arg1, which the handler
		// compares with pageIndex.
		final int page = pageIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String class_id = UserInfoUtils.getUserInfo(context, "class_id");
				String city_id = UserInfoUtils.getUserInfo(context, "city_id");
				String la = UserInfoUtils.getUserInfo(context, "la");
				String lo = UserInfoUtils.getUserInfo(context, "lo");
				// The first and fourth arguments are fixed ("" and "0"). class_id, city_id and the
				// coordinates come from stored user info that MainFragment writes.
				String result = MainDataManager.getMasterList("", class_id, city_id, "0", la, lo, page);
				Log.i("xiao", "result===" + result);
				// Parsing runs on the worker thread; the handler treats a null list as a failed
				// load.
				handler.obtainMessage(GET_DATA, page, 0, ModelUtils.getModelList("code", "result",
						MasterListModel.class, result, true)).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions include the refresh header. A header tap only ends the refresh, footer taps do
		// nothing, and a data row maps to arg2 minus the header count; with one header, position 3
		// opens list item 2.
		if (arg2 < listView.getHeaderViewsCount()) {
			listView.onRefreshComplete();
		} else if (arg2 < listView.getCount() - listView.getFooterViewsCount()) {
			Intent intent = new Intent(context, MasterDetailsActivity.class);
			intent.putExtra("id", list.get(arg2 - listView.getHeaderViewsCount()).getMaster_id());
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// The next page is requested only after a full page, once scrolling has stopped, and when
		// the last visible data row equals the adapter's item count. For example, with 30 rows
		// loaded and row 30 visible, page 2 is requested.
		if (pageCount == 30 && visibleCount == adapter.getCount()
				&& arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			getMasterList();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		listView.setFirstVisibleItem(arg1);
		// Counts data rows up to the last visible one, leaving out the header and footer: first
		// visible 20 plus 12 visible, minus 1 header and 1 footer, gives 30.
		visibleCount = arg1 + arg2 - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount();
	}
}
