/*
 * Shows the paged comments for the item whose id comes in the "id" extra, with "mark" forwarded to
 * the server. getCommList fixes the page to load and fetches it on a worker thread, posting the
 * parsed page with its page number to the handler. The handler replaces the list for page 1 and
 * appends later pages, adding or removing a footer by page fullness. Pull-to-refresh restarts at
 * page 1, and scrolling idle at the end after a full page requests the next one.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.albetia.microdoctor.adapter.CommListAdapter;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.CommListModel;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看评价
 */
@SuppressLint("HandlerLeak")
public class CommListActivity extends BaseDataActivity implements RefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
	private RefreshListView listView;
	private CommListAdapter adapter;
	private List<CommListModel> list;
	private List<CommListModel> tempList;
	/**
	 * pageCount is the size of the last page fetched. A full page of 30 is taken to mean more may
	 * follow. It is 0 while a load runs, so no next page is asked meanwhile.
	 */
	private int pageIndex = 1, pageCount = 0;
	/**
	 * Position just past the last visible data row, worked out in onScroll and compared with the
	 * adapter size.
	 */
	private int visibleCount = 0;
	private final int GET_LIST = 0X01;
	/**
	 * Passed unchanged to the comment request; 1 when the extra is missing.
	 */
	private int mark = 1;
	/**
	 * Added only when a first page comes back full and removed once a short page arrives.
	 */
	private View footView;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_base_listview, null);
		listView = getView(view, R.id.listview);
		footView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.comment);
		mark = getIntent().getIntExtra("mark", 1);
		getCommList();
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getCommList();
	}

	@Override
	public void onRefresh() {
		// The old rows stay on screen until the page-1 reply replaces them.
		pageIndex = 1;
		getCommList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// pageCount is checked first, and it reaches 30 only after a page has been shown, so the
		// adapter exists; e.g. 30 rows with visibleCount 30 at idle loads page 2.
		if (pageCount == 30 && visibleCount == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			getCommList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Header and footer rows are excluded, e.g. first 22, 10 visible, 1 header and 1 footer
		// give 30.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST:
				// A reply for another page than the one now wanted (a refresh came while it loaded) is
				// dropped. The page comes in the message, so another load's thread cannot overwrite it.
				if (msg.arg1 != pageIndex) {
					break;
				}
				tempList = (List<CommListModel>) msg.obj;
				pageCount = tempList == null ? 0 : tempList.size();
				listView.onRefreshComplete();
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footView);
				}
				if (null == tempList) {
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						showToast(R.string.net_error);
					}
				} else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						onFirstLoadNoData();
					} else {
						showToast(R.string.no_more_data);
					}
				} else {
					onFirstLoadSuccess();
					if (pageIndex == 1) {
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footView);
						}
						// Page 1 builds a new list and adapter, so a refresh drops the rows of the
						// earlier pages.
						list = new ArrayList<CommListModel>();
						list.addAll(tempList);
						adapter = new CommListAdapter(context, list);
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

	public void getCommList() {
		final String key_id = getIntent().getStringExtra("id");
		pageCount = 0;
		// The page is captured before the worker starts, so later changes to pageIndex do not
		// alter this request.
		final int page = pageIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MainDataManager.getCommentList(key_id, mark, page);
				// Parsing happens on the worker; the message carries the page as arg1 and the
				// list, possibly null, as obj.
				handler.obtainMessage(GET_LIST, page, 0, ModelUtils.getModelList("code", "result", CommListModel.class, result, true)).sendToTarget();
			}
		}).start();
	}
}
