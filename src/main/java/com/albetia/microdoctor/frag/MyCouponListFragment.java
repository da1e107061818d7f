/*
 * Shows one tab of a paged coupon list in a RefreshListView. getCouponList reads the type from the
 * host activity's intent and the state from the fragment arguments. It fetches one page on a new
 * thread into tempList and pageCount, then posts GET_COUPON_LIST, and handler processes the result
 * on the main thread. Page 1 builds a fresh list and adapter; later pages append to that list. A
 * full page of 30 rows means more may exist. The host activity must implement
 * MyCouponCountListener, which receives coupon counts for the state argument.
 */
package com.albetia.microdoctor.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.adapter.MyCouponListAdapter;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.MyCouponCountListener;
import com.albetia.microdoctor.model.MyCouponListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖券(加载我的奖券列表)
 */
@SuppressLint({ "HandlerLeak" })
public class MyCouponListFragment extends HHBaseDataFragment
		implements RefreshListView.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final int GET_COUPON_LIST = 0;
	// One-based page number. onRefresh resets it to 1, and the scroll listener increments it.
	private int pageIndex = 1;
	private String type;
	private String state;
	// pageCount is the row count of the last fetched page, written on the worker thread.
	// visibleCount is the number of data rows up to the last visible one.
	private int pageCount = 0, visibleCount = 0;
	private MyCouponListAdapter adapter;
	private RefreshListView listView;
	private View footerView;
	private List<MyCouponListModel> tempList, list;
	private MyCouponCountListener listener;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// MyCouponCountListener.
		listener = (MyCouponCountListener) activity;

	}

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.include_common_refresh_listview, null);
		listView = getView(view, R.id.rlv_common);
		// Inflated once and reused: the handler adds it after a full first page and removes it
		// once a short page arrives.
		footerView = View.inflate(context, R.layout.item_footer, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		listView.setDividerHeight(DensityUtils.dip2px(context, 0));
		listView.setPadding(0, DensityUtils.dip2px(context, 10), 0, 0);
		topHeaderLayout.setVisibility(View.GONE);
		getCouponList();
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	protected void onReloadData() {
		getCouponList();
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// Worked example: page 1 returns 30 rows and the adapter holds 30. When the user has
		// scrolled to row 30 and scrolling stops, page 2 is requested. If page 2 returns 12 rows,
		// pageCount becomes 12 and paging stops.
		if (pageCount == 30 && visibleCount == adapter.getCount()
				&& arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			pageIndex++;
			getCouponList();
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		listView.setFirstVisibleItem(arg1);
		// Example: first visible 25, 6 visible, 1 header and 0 footers gives 25 + 6 - 1 - 0 = 30
		// data rows reached.
		visibleCount = arg1 + arg2 - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The pull-to-refresh indicator is reset for every message, whatever the result.
			listView.onRefreshComplete();
			switch (msg.what) {
			case GET_COUPON_LIST:
				if (pageCount != 30 && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				// A null tempList means the fetch or parse failed. Only page 1 switches to the
				// failed state; later pages just show a toast.
				if (null == tempList) {
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						TipUtils.showToast(context, R.string.net_error);
					}
				} else if (tempList.size() == 0) {
					if (pageIndex == 1) {
						onFirstLoadNoData();
					} else {
						TipUtils.showToast(context, R.string.no_more_data);
					}
				} else {
					// Called for every non-empty page, not only the first.
					onFirstLoadSuccess();
					if (pageIndex == 1) {
						if (pageCount == 30 && listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						// Page 1 replaces both list and adapter, so a refresh drops the rows
						// loaded earlier. Type "2" uses the two-argument adapter; the others also
						// pass the "posi" argument.
						list = new ArrayList<>();
						list.addAll(tempList);
						if (type.equals("2")) {
							adapter = new MyCouponListAdapter(context, list);
						} else {
							adapter = new MyCouponListAdapter(context, list, getArguments().getInt("posi"));
						}
						listView.setAdapter(adapter);
					} else {
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
				// The count sent is the size of the page just fetched, or "0" when the fetch
				// failed.
				if (listener != null) {
					if (null != tempList) {
						Log.i("chh", "size ===" + tempList.size());
						listener.setCouponCount(tempList.size() + "", getArguments().getString("state"));
					} else {
						listener.setCouponCount("0", getArguments().getString("state"));
					}
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getCouponList();
	}

	private void getCouponList() {
		// The type is re-read from the intent on each call, so the swap below starts from the
		// intent value and does not flip back and forth across calls.
		type = getActivity().getIntent().getStringExtra("type");
		if ("2".equals(type)) {
			state = getArguments().getString("state");
			Log.i("wu", "state is ==" + state);
		} else {
			state = "1";
			if (getArguments().getInt("posi") == 1) {
				// For the tab with posi 1, type "0" becomes "1" and any other value becomes "0".
				// State is fixed to "1" for these tabs.
				type = type.equals("0") ? "1" : "0";
			}
		}
		// The user id is read before the thread starts and is captured as a final local.
		final String user_id = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			public void run() {
				String result = UserDataManger.getCouponList(type, state, user_id, pageIndex);
				// tempList and pageCount are written on this thread and read by the handler only
				// after the message below is posted.
				tempList = ModelUtils.getModelList("code", "result", MyCouponListModel.class, result, true);
				pageCount = tempList == null ? 0 : tempList.size();
				handler.sendEmptyMessage(GET_COUPON_LIST);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Keeps only data rows. Example: with 1 header and 10 items, positions 1 to 10 pass and
		// map to indexes 0 to 9.
		if (position >= listView.getHeaderViewsCount()
				&& position <= list.size() - 1 + listView.getHeaderViewsCount()) {
			int posi = position - listView.getHeaderViewsCount();
			// Only when type is not "2" and posi is not 1 does a tap return the coupon's id and
			// amount to the caller and close the activity.
			if (!type.equals("2") && getArguments().getInt("posi") != 1) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(posi).getCoupon_id());
				intent.putExtra("price", list.get(posi).getCoupon_amount());
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		} else {
			// Taps on header or footer rows only reset the refresh indicator.
			listView.onRefreshComplete();
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When this tab becomes visible, it reports the total rows loaded so far, or "0" before
		// any load.
		if (isVisibleToUser) {
			if (null != listener) {
				if (null != list) {
					listener.setCouponCount(list.size() + "", getArguments().getString("state"));
				} else {
					listener.setCouponCount("0", getArguments().getString("state"));
				}
			}
		}
	}

}
