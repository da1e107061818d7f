/*
 * Shows a searchable, paged product list and opens a product's details on tap. A search click or
 * pull-to-refresh restarts at page 1. When the scroll comes to rest at the end and the last page
 * was full (30 rows), the next page is requested. A worker thread fetches a page with the user id,
 * keyword, city id and page number, storing tempList and pageCount. The main-thread Handler then
 * either replaces the list and adapter for page 1 or appends to them, and adds or removes the
 * loading footer.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.GoodsListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.model.GoodsListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseActivity;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity
		implements AbsListView.OnScrollListener, View.OnClickListener, RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private final int GET_GOODS_LIST = 0;

	private EditText editText;
	private TextView searchTextView;
	private RefreshListView listView;

	/**
	 * pageIndex is the 1-based page requested, pageCount the size of the last page received, and
	 * visibleCount how far the visible data rows reach.
	 */
	private int pageIndex = 1, pageCount = 0, visibleCount = 0;

	private View footerView;
	private GoodsListAdapter adapter;
	private List<GoodsListModel> list, tempList;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_goods_list, null);
		footerView = View.inflate(context, R.layout.item_footer, null);
		editText = getView(view, R.id.et_gl_key_word);
		searchTextView = getView(view, R.id.tv_gl_search);
		listView = getView(view, R.id.lv_gl_goods_list);
		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.main_model_jkwp);
	}

	@Override
	protected void initListeners() {
		listView.setOnScrollListener(this);
		searchTextView.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 获取商品列表
	 */
	private void getGoodsList() {
		showProgressDialog(R.string.loadding);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user_id = UserInfoUtils.getUserInfo(context, "user_id");
				String key_word = editText.getText().toString().trim();
				// A user who is not logged in is sent as id "0".
				if (user_id.isEmpty()) {
					user_id = "0";
				}
				String city_id = UserInfoUtils.getUserInfo(context, "city_id");
				String result = MainDataManager.getGoodsList(user_id, key_word, city_id, pageIndex);
				Log.i("wen", "商品列表search==" + result);
				int code = JsonParse.getResponceCode(result);
				tempList = ModelUtils.getModelList("code", "result", GoodsListModel.class, result, true);
				// A failed parse gives a null list, which counts as zero rows, so paging stops.
				pageCount = tempList == null ? 0 : tempList.size();
				Message msg = handler.obtainMessage();
				msg.what = GET_GOODS_LIST;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GET_GOODS_LIST:
				listView.onRefreshComplete();
				// The footer stays only while the last page was full; e.g. after a page of 30 and
				// then one of 12, it is removed.
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				// A null list shows the network error whatever the code was; an empty page 1 means
				// no results, and an empty later page means no more results.
				if (tempList == null) {
					showToast(R.string.net_error);
				} else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						showToast(R.string.no_data);
					} else {
						showToast(R.string.no_more_data);
					}
				} else {
					// Page 1 builds a fresh list and adapter; later pages append to the same list
					// and only notify the adapter.
					if (pageIndex == 1) {
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						list = new ArrayList<>();
						list.addAll(tempList);
						adapter = new GoodsListAdapter(context, list);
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
	public void onClick(View v) {
		// Search starts over from page 1 and empties the shown rows before fetching.
		pageIndex = 1;
		showLoad();
		getGoodsList();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getGoodsList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on header rows only end the refresh. Data rows are shifted by the header count, so
		// with 1 header position 3 opens list.get(2); footer taps match neither branch.
		if (position < listView.getHeaderViewsCount()) {
			listView.onRefreshComplete();
		} else if (position <= list.size() + listView.getHeaderViewsCount() - 1) {
			// 跳转到商品详情
			Intent intent = new Intent(context, GoodsDetailsActivity.class);
			intent.putExtra("goods_id", list.get(position - listView.getHeaderViewsCount()).getGoods_id());
			startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 1 header and 1 footer, first=21 and visible=11 give 30, which equals the adapter's
		// count when 30 rows are loaded.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is fetched only after a full page, with the last data row visible and the
		// scroll idle.
		if (pageCount == 30 && visibleCount == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			getGoodsList();
		}
	}

	/**
	 * 点击查询以后清除数据
	 */
	private void showLoad() {
		// There is nothing to clear before the first page has created the list and adapter.
		if (adapter != null) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
	}
}
