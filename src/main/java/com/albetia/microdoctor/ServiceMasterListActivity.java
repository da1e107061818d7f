/*
 * Lists nearby masters for the chosen service, 30 per page, and opens the order-payment screen
 * when one is tapped. getMasterList runs on a worker thread, reads department, area and location
 * from stored user info and the item id from the "model" extra, and stores the parsed page in
 * tempList and its size in pageCount before posting GET_DATA. The handler rebuilds the list,
 * adapter and appointment-time header on page 1, and appends on later pages. onScroll tracks the
 * last visible data row, and onScrollStateChanged asks for the next page when the last page was
 * full and scrolling stops at the end. Pull-to-refresh resets pageIndex to 1.
 */
package com.albetia.microdoctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.albetia.microdoctor.adapter.MasterListAdapter;
import com.albetia.microdoctor.data.MainDataManager;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.MasterListModel;
import com.albetia.microdoctor.model.ServiceDetailsModel;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.albetia.utils.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生服务--附近的医生列表（提交订单+选择医生）
 * 
 */
public class ServiceMasterListActivity extends BaseDataActivity implements
		RefreshListView.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private final static int GET_DATA = 0;
	private RefreshListView listView;
	private MasterListAdapter adapter;
	private List<MasterListModel> list;
	/**
	 * Holds only the latest page, passed from the worker thread to the handler; list accumulates
	 * every page and backs the adapter.
	 */
	private List<MasterListModel> tempList;
	/**
	 * Stays attached only while the last page returned exactly 30 rows, which signals that more
	 * may follow.
	 */
	private View footerView;
	private View headerView;
	private TextView timeTextView;
	/** 请求页码 */
	private int pageIndex = 1;
	/** 本次返回的数量 */
	private int pageCount = 0;
	/** 最后一个可见的item */
	private int visibleCount = 0;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_base_listview,
				null);
		listView = getView(view, R.id.listview);
		footerView = View.inflate(context, R.layout.item_footer, null);
		headerView = View.inflate(context, R.layout.head_service_master, null);
		timeTextView = getView(headerView, R.id.tv_time);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.visit_main_master);
		getMasterList();
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getMasterList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			final int position, long id) {
		// 头布局被点击
		if (position < listView.getHeaderViewsCount()) {
			// A tap on the header only clears any refresh state and returns.
			listView.onRefreshComplete();
			return;
		} else if (position < listView.getCount() - listView.getFooterViewsCount()) {
			// Adapter positions include header rows, so the header count is subtracted: with one
			// header, position 3 maps to list index 2. Footer rows never reach this line because
			// of the bound above.
			final MasterListModel model = list.get(position - listView.getHeaderViewsCount());
			Log.i("xiao", "fees=="+model.getTraffic_fees());
			// 进入提交订单界面: the order extras from this screen's intent are forwarded along with
			// the chosen master and fee.
			final Intent intent = new Intent(context, OrderPayActivity.class);
			intent.putExtra("mark", 3);
			intent.putExtra("model", getIntent().getSerializableExtra("model"));
			intent.putExtra("buy_num", getIntent().getStringExtra("buy_num"));
			intent.putExtra("address_model", getIntent().getSerializableExtra("address_model"));
			intent.putExtra("memo", getIntent().getStringExtra("memo"));
			intent.putExtra("time", getIntent().getStringExtra("time"));
			intent.putExtra("master_id", model.getMaster_id());
			intent.putExtra("master_name", model.getReal_name());
			intent.putExtra("fees", model.getTraffic_fees());
			// A master with a fee of "0" opens the order at once; any other fee is confirmed first.
			if (model.getTraffic_fees().equals("0")) { // 不收取交通费
				startActivity(intent);
				return;
			}
			// The prompt inserts the distance and the fee; confirming starts the order screen,
			// cancelling only closes the dialog.
			String msg = String.format(getString(R.string.format_order_distance),
					model.getDistance(), model.getTraffic_fees());
			DialogUtils.showOptionDialog(context, msg,
					new OnOptionDialogClickListener() {

						@Override
						public void onClick(Dialog dialog, View view) {
							startActivity(intent);
							dialog.dismiss();
						}
					}, new OnOptionDialogClickListener() {

						@Override
						public void onClick(Dialog dialog, View view) {
							dialog.dismiss();
						}
					}, true, true, getString(R.string.order_sumbit_cancel),
					getString(R.string.master_order_right), R.color.common_blue,
					R.color.common_blue);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A short page (under 30) means there is nothing more to load. Example: 30 rows loaded,
		// last row visible and scrolling idle gives visibleCount 30 == adapter count, so pageIndex
		// becomes 2.
		if (pageCount == 30 && visibleCount == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			++pageIndex;
			getMasterList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisibleItem(firstVisibleItem);
		// Counts data rows up to the last visible one. Example: 1 header, 30 rows and the footer,
		// first visible 25 and 7 visible give 32 - 1 - 1 = 30.
		visibleCount = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - 
				listView.getFooterViewsCount();
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the handler replace the list instead of appending to it.
		pageIndex = 1;
		getMasterList();
	}

	/** 请求医生列表 */
	private void getMasterList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Department, area and coordinates come from stored user info; only the item id
				// and time come from this screen's intent.
				String class_id = UserInfoUtils.getUserInfo(context, "class_id"); // 科室ID
				String city_id = UserInfoUtils.getUserInfo(context, "city_id"); // 区域ID
				String la = UserInfoUtils.getUserInfo(context, "la"); // 用户纬度
				String lo = UserInfoUtils.getUserInfo(context, "lo"); // 用户经度
				ServiceDetailsModel serviceModel = (ServiceDetailsModel) getIntent()
						.getSerializableExtra("model");
				String item_id = serviceModel.getItem_id();
				String result = MainDataManager.getMasterList(getIntent().getStringExtra("time"),
						class_id, city_id, item_id, la, lo, pageIndex);
				Log.i("xiao", "result===" + result);
				tempList = ModelUtils.getModelList("code", "result",
						MasterListModel.class, result, true);
				// A null result counts as 0 rows, so it can never trigger further paging.
				pageCount = tempList == null ? 0 : tempList.size();
				handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply ends the pull-refresh state and the progress dialog before its result is
			// handled.
			listView.onRefreshComplete();
			dismissProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA:
				// The footer is dropped as soon as a page comes back with fewer than 30 rows.
				if (pageCount != 30
						&& listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				if (tempList == null) {
					// A failed first page shows the failure state; a failed later page only
					// removes the footer and keeps the rows already loaded.
					if (pageIndex == 1) {
						onFirstLoadDataFailed();
					} else {
						listView.removeFooterView(footerView);
					}
				} else if (tempList.size() == 0) {
					// An empty first page shows the no-data state; an empty later page only shows
					// a toast.
					if (pageIndex == 1) {
						onFirstLoadNoData();
					} else {
						TipUtils.showToast(context, R.string.no_more_data);
					}
				} else {
					onFirstLoadSuccess();
					if (pageIndex == 1) {
						if (pageCount == 30
								&& listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						// A fresh list copy keeps later appends separate from tempList, which the
						// next request replaces.
						list = new ArrayList<MasterListModel>();
						list.addAll(tempList);
						adapter = new MasterListAdapter(context, list);
						// The header is removed before being added again so a refresh does not
						// stack duplicates, and it is added before setAdapter.
						if (listView.getHeaderViewsCount() > 0) {
							listView.removeHeaderView(headerView);
						}
						listView.addHeaderView(headerView);
						timeTextView.setText(String.format(
								getString(R.string.format_service_appointment_time),
								getIntent().getStringExtra("date")+getIntent().getStringExtra("time")));
						listView.setAdapter(adapter);
					} else {
						// Later pages append to the existing list and notify the same adapter, so
						// rows already shown keep their positions.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
}
