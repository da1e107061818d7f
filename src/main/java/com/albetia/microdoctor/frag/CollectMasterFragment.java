/*
 * Shows the user's collected experts in a paged swipe list, where swiping a row reveals a delete
 * button. Loading a page and deleting an item each run on a worker thread that posts to the
 * handler, which updates the list on the fragment's thread. A page of 30 signals that more data
 * may follow, and refresh resets to page 1. After each load or deletion, and whenever the tab
 * becomes visible, the item count is passed to the hosting activity, which must implement
 * MyCollectCountListener.
 */
package com.albetia.microdoctor.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.albetia.microdoctor.MasterDetailsActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.MasterListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.MyCollectCountListener;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.MasterListModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.microdoctor.view.swipe.SwipeMenu;
import com.albetia.microdoctor.view.swipe.SwipeMenuCreator;
import com.albetia.microdoctor.view.swipe.SwipeMenuItem;
import com.albetia.microdoctor.view.swipe.SwipeRefreshListView;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：收藏的专家
 * 
 */
public class CollectMasterFragment extends HHBaseDataFragment implements RefreshListView.OnRefreshListener, AbsListView.OnScrollListener {
	/**
	 * Message types for the handler: a list page result and a delete result.
	 */
	private static final int GET_COLLECT_MASTER = 0x00;
	private static final int DELETE_COLLECT = 0x01;
	private SwipeRefreshListView listView;
	private List<MasterListModel> list, tempList;
	private MasterListAdapter adapter;
	/**
	 * pageCount is the size of the last page; visibleCount is the index just past the last visible
	 * data row.
	 */
	private int pageIndex = 1, pageCount = 0, visibleCount = 0;
	private View footerView;
	private MyCollectCountListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement
		// MyCollectCountListener.
		listener = (MyCollectCountListener) activity;
	}

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.include_common_swipe_refresh_listview, null);
		listView = getView(view, R.id.srl_common);
		footerView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		topBaseLayout.setVisibility(View.GONE);
		getCollectMasterList();
		// Each row gets one red delete item 90 dp wide; tapping it opens showDeleteDialog for that
		// position.
		listView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(DensityUtils.dip2px(context, 90));
				deleteItem.setTitle(R.string.common_delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		});
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				showDeleteDialog(position);
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header rows. With 1 header and 5 items, only positions 1 to 5
				// open details, mapped to list indexes 0 to 4, so taps on the header or footer do
				// nothing.
				if (list == null || position < listView.getHeaderViewsCount() || position > list.size() - 1 + listView.getHeaderViewsCount()) {
					return;
				}
				Intent intent = new Intent(context, MasterDetailsActivity.class);
				intent.putExtra("id", list.get(position - listView.getHeaderViewsCount()).getMaster_id());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onReloadData() {
		getCollectMasterList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Asks for the next page only when the last page was full (30), the last data row is
		// visible and scrolling has stopped.
		if (pageCount == 30 && visibleCount == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			getCollectMasterList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Example: first visible 25, 7 visible rows, 1 header and 1 footer give 30.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getCollectMasterList();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message also closes the progress dialog, including the one deleteCollect
			// shows.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_COLLECT_MASTER:
				listView.onRefreshComplete();
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				// A null tempList means the request or parsing failed; an empty list means there
				// are no collected experts or no more pages.
				if (tempList == null) {
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						TipUtils.showToast(context, R.string.net_error);
					}
				} else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						onFirstLoadNoData();
					} else {
						TipUtils.showToast(context, R.string.no_data);
					}
				} else {
					if (pageIndex == 1) {
						onFirstLoadSuccess();
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						// The first page rebuilds the list and adapter; later pages append to the
						// same list.
						list = new ArrayList<MasterListModel>();
						list.addAll(tempList);
						adapter = new MasterListAdapter(context, list);
						listView.setAdapter(adapter);
					} else {
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}

				}
				// The count goes to the activity as text together with 1, or as an empty string
				// when nothing is listed.
				if (listener != null) {
					if (list == null || list.size() == 0) {
						listener.setCollectCount("", 1);
					} else {
						listener.setCollectCount(list.size() + "", 1);
					}
				}
				break;
			case DELETE_COLLECT:
				// arg1 holds the response code from deleteCollect: 100 is success, -1 shows the
				// network error toast, and any other value shows the delete-failed toast.
				switch (msg.arg1) {
				case 100:
					TipUtils.showToast(context, R.string.common_delete_success);
					// arg2 is the position captured when the delete was confirmed; the row at that
					// index is removed.
					list.remove(msg.arg2);
					// Deleting the last item switches to the no-data state instead of refreshing
					// the adapter.
					if (list.size() == 0) {
						onFirstLoadNoData();
						listener.setCollectCount("", 1);
					} else {
						adapter.notifyDataSetChanged();
						listener.setCollectCount(list.size() + "", 1);
					}
					break;
				case -1:
					TipUtils.showToast(context, R.string.net_error);
					break;
				default:
					TipUtils.showToast(context, R.string.common_delete_failed);
					break;
				}
				break;

			}
		};
	};

	/**
	 * 显示删除收藏对话框
	 */
	private void showDeleteDialog(final int posi) {
		// The confirm button deletes and then closes the dialog; cancel only closes it.
		DialogUtils.showOptionDialog(context, getString(R.string.sure_del_collect), new OnOptionDialogClickListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				deleteCollect(posi);
				dialog.dismiss();
			}
		}, new OnOptionDialogClickListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		}, true);
	}

	// 获取用户收藏的专家
	private void getCollectMasterList() {
		// User id and location are read on the calling thread and captured for the worker.
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		final String la = UserInfoUtils.getUserInfo(context, "la");
		final String lo = UserInfoUtils.getUserInfo(context, "lo");

		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManger.getCollectMasterList(userId, la, lo, pageIndex);
				tempList = ModelUtils.getModelList("code", "result", MasterListModel.class, result, true);
				// A failed parse gives pageCount 0, which stops paging and makes the handler
				// remove the footer.
				pageCount = tempList == null ? 0 : tempList.size();
				handler.sendEmptyMessage(GET_COLLECT_MASTER);
			}
		}).start();
	}

	// 删除收藏专家
	private void deleteCollect(final int posi) {
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		// The id is taken before the worker starts, from the item at the confirmed position.
		final String keyId = list.get(posi).getMaster_id();
		showProgressDialog(R.string.common_deleting);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManger.deleteCollect(userId, keyId, "0");
				int code = JsonParse.getResponceCode(result);
				// The message carries the response code and the position back to the handler.
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.arg2 = posi;
				msg.what = DELETE_COLLECT;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Updates the count in the activity when this tab is shown, using whatever list is already
		// loaded.
		if (isVisibleToUser && listener != null) {
			if (list == null || list.size() == 0) {
				listener.setCollectCount("", 1);
			} else {
				listener.setCollectCount(list.size() + "", 1);
			}
		}
	}

}
