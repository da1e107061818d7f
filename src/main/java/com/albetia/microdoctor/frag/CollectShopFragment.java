/*
 * Shows the user's collected shops as a paged pull-to-refresh list whose rows can be swiped to
 * reveal a delete button. Each load or delete runs its request on a new thread, which stores the
 * result in fields (tempList, pageCount) or in the message and then posts to the Handler. The
 * Handler runs on the main thread and updates the list, adapter, footer and base-class page state.
 * A page of exactly 30 rows is taken to mean more may exist, which adds the footer and lets
 * scrolling load the next page. After each load or delete the current count is reported to the
 * host activity.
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

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ShopDetailsActivity;
import com.albetia.microdoctor.adapter.ShopListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.MyCollectCountListener;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.ShopListModel;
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
 * 收藏药店的界面
 */
public class CollectShopFragment extends HHBaseDataFragment implements
		RefreshListView.OnRefreshListener,AbsListView.OnScrollListener{
	
	/**
	 * Message codes that the Handler switches on: one for a finished page load and one for a
	 * finished delete.
	 */
	private final static int GET_COLLECT_SHOP = 0x00;
	private final static int DELETE_COLLECT = 0x01;
	private SwipeRefreshListView listView;
	private ShopListAdapter adapter;
	private List<ShopListModel>list;
	private List<ShopListModel> tempList;
	private View footerView;
	private MyCollectCountListener listener;
	/**
	 * 1-based page number sent with each request; refresh resets it to 1 and scrolling to the end
	 * increments it.
	 */
	private int pageIndex = 1;
	/**
	 * Row count of the last fetched page, or 0 on failure; only the value 30 allows another page
	 * to be requested.
	 */
	private int pageCount = 0;
	/**
	 * Position just past the last visible data row, not counting header and footer views; set in
	 * onScroll and compared with the adapter count.
	 */
	private int visibleCount = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host activity does not implement MyCollectCountListener, so this
		// fragment can only be attached to such an activity.
		listener = (MyCollectCountListener) activity;
	}
	
	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.include_common_swipe_refresh_listview, null);
		listView = getView(view, R.id.srl_common);
		// One footer view is reused for every page; the Handler adds or removes it depending on
		// whether the last page was full.
		footerView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		topHeaderLayout.setVisibility(View.GONE);
		listView.setMenuCreator(new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3f, 0x25)));
				// 设置控件宽度
				deleteItem.setWidth(DensityUtils.dip2px(context, 90));
				// 设置删除字样
				deleteItem.setTitle(R.string.common_delete);
				// 设置标题字体大小
				deleteItem.setTitleSize(18);
				// 设置标题颜色
				deleteItem.setTitleColor(Color.WHITE);
				// 向集合中添加控件
				menu.addMenuItem(deleteItem);
				
				
			}
		});
		// The first load runs with pageIndex 1, so the Handler builds a new adapter.
		getCollectShopList();
	}
	
	

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnMenuItemClickListener(new SwipeRefreshListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				//删除的时候有弹出框提示
				showDeleteDialog(position);
				// Nothing is removed here; the row is only deleted after the user confirms in the
				// dialog.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//排除header和footer
				if (list == null || position < listView.getHeaderViewsCount() || position > list.size() - 1 + listView.getHeaderViewsCount()) {
					return;
				}
				// The list position includes header views, so it is shifted down; with one header,
				// position 1 opens the shop at index 0.
				Intent intent = new Intent(context,ShopDetailsActivity.class);
				intent.putExtra("id", list.get(position- listView.getHeaderViewsCount()).getShop_id());
				intent.putExtra("title", list.get(position- listView.getHeaderViewsCount()).getShop_name());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onReloadData() {
		getCollectShopList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: the last page returned 30 rows, the user scrolls until visibleCount is 30 and
		// equals the adapter's 30 rows, then stops, so page 2 is requested and appended.
		if (pageCount == 30 && visibleCount == adapter.getCount()  && scrollState==SCROLL_STATE_IDLE) {
			pageIndex ++;
			getCollectShopList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Example: first visible item 20, 12 items visible, 1 header and 1 footer give 20 + 12 - 1
		// - 1 = 30.
		visibleCount = firstVisibleItem + visibleItemCount- listView.getHeaderViewsCount() -listView.getFooterViewsCount();
	}

	@Override
	public void onRefresh() {
		// Loading page 1 again makes the Handler replace the list instead of appending to it.
		pageIndex = 1;
		getCollectShopList();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the progress dialog shown for a delete; the same call runs after page loads.
			dismissProgressDialog();
			switch (msg.what) {
			case GET_COLLECT_SHOP:
				listView.onRefreshComplete();
				// A short page means there are no more pages, so the footer is removed.
				if (pageCount != 30 && listView.getFooterViewsCount()>0) {
					listView.removeFooterView(footerView);
				}
				// A null tempList means the request or parsing failed, and an empty one means no
				// rows. On page 1 the base class shows a full-screen state; on later pages only a
				// toast is shown, so rows already loaded stay visible.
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
					// Page 1 gets a fresh list and adapter, so a refresh discards the rows from
					// earlier pages.
					list = new ArrayList<ShopListModel>();
					list.addAll(tempList);
					adapter = new ShopListAdapter(context, list);
					listView.setAdapter(adapter);
				}else{
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
				// The count is passed as text, and an empty string is passed when there are no
				// rows.
				if (listener!=null) {
					if (list == null || list.size()==0) {
						listener.setCollectCount("", 0);
					}else{
						listener.setCollectCount(list.size()+"", 0);
					}
				}
				break;
			case DELETE_COLLECT:
				switch (msg.arg1) {
				// The response code 100 is handled as success, -1 as a network error, and any
				// other code as a failed delete.
				case 100:
					TipUtils.showToast(context, R.string.common_delete_success);
					// arg2 holds the row index captured when the dialog opened, and remove(int)
					// deletes that index.
					list.remove(msg.arg2);
					if (list.size() == 0) {
						onFirstLoadNoData();
						listener.setCollectCount("", 0);
					}else{
						adapter.notifyDataSetChanged();
						listener.setCollectCount(list.size()+"",0);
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
			default:
				break;
			}
		}
	};
	

	/**
	 * 显示是否确定删除收藏的对话框
	 * @param posi
	 */
	private void showDeleteDialog(final int posi) {
		DialogUtils.showOptionDialog(context, getString(R.string.sure_del_collect),new OnOptionDialogClickListener() {
			
			@Override
			public void onClick(Dialog dialog, View view) {
				// The confirm button starts the delete and closes the dialog; the other button
				// only closes it.
				deleteCollect(posi);
				dialog.dismiss();
			}
			
		} , new OnOptionDialogClickListener() {
			
			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		}, true);
	}

	private void getCollectShopList() {
		// User id and location are read on the calling thread; pageIndex is read inside the worker
		// when it runs.
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		final String la = UserInfoUtils.getUserInfo(context, "la");
		final String lo = UserInfoUtils.getUserInfo(context, "lo");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String json = UserDataManger.getCollectShopList(userId, la, lo, pageIndex);
				// Results are kept in fields, which the Handler reads after it receives the
				// message sent below.
				tempList = ModelUtils.getModelList("code", "result", ShopListModel.class, json, true);
				pageCount = tempList == null?0:tempList.size();
				handler.sendEmptyMessage(GET_COLLECT_SHOP);
			}
		}).start();
	}
	
	private void deleteCollect(final int posi) {
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		// The shop id is looked up before the thread starts, so the request uses the row that was
		// swiped.
		final String keyId = list.get(posi).getShop_id();
		showProgressDialog(R.string.common_deleting);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 收藏类型"1"表示药店
				String json = UserDataManger.deleteCollect(userId, keyId, "1");
				int code = JsonParse.getResponceCode(json);
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				// The row index is sent back so the Handler removes the same row on success.
				msg.arg2 = posi;
				msg.what = DELETE_COLLECT;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Reports the count again each time this fragment becomes the visible one, as long as a
		// listener is attached.
		if (isVisibleToUser && listener!=null) {
			if (list == null || list.size()==0) {
				listener.setCollectCount("", 0);
			}else{
				listener.setCollectCount(list.size()+"", 0);
			}
		}
	}
	

}
