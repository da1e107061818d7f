/*
 * Lists the user's appointment orders for one order type (mark), using BaseListViewFragment for
 * paging and refresh. This class supplies the fetch for one page and the adapter. mark travels in
 * the fragment arguments, so a recreated fragment restores it in initValues before the base setup
 * runs. The list reloads from page 1 on every resume and refreshes manually when the fragment is
 * shown again. A tap opens the door or shop order detail screen, chosen by the row's type.
 */
package com.albetia.microdoctor.frag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.albetia.microdoctor.AppointDoorOrderDetailsActivity;
import com.albetia.microdoctor.AppointShopOrderDetailsActivity;
import com.albetia.microdoctor.adapter.MyOrderListAdapter;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.model.MyOrderListModel;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.ModelUtils;

import java.util.List;

/**
 * 我的预约列表
 * 
 */
public class MyOrderListFragment extends BaseListViewFragment<MyOrderListModel>
		implements AdapterView.OnItemClickListener {

	/**
	 * Sent to the server as a string; it is 0 when no arguments were set.
	 */
	private int mark = 0;

	/**
	 * 默认类型
	 */
	public MyOrderListFragment() {
		// Android recreates fragments through this constructor; the mark comes back with the
		// arguments.
		super();
	}

	/**
	 * 按订单类型加载
	 * 
	 * @param mark 订单类型
	 */
	public MyOrderListFragment(int mark) {
		super();
		this.mark = mark;
		// The "mark" value is stored in the arguments so it can be restored by initValues.
		Bundle args = new Bundle();
		args.putInt("mark", mark);
		setArguments(args);
	}

	protected void initValues() {
		if (getArguments() != null) {
			// Set before super.initValues, so the base setup sees the restored type.
			mark = getArguments().getInt("mark");
		}
		super.initValues();
		// Clears every child of the base top bar instead of hiding the bar.
		topBaseLayout.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("wu", "zhixing onResume");
		// Reloads page 1 on every resume, so changes made in the detail screens appear when
		// returning and no page shows twice.
		pageIndex = 1;
		getDataListInThread();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.i("wu", "zhixing onHiddenChanged");
			// Shown again after being hidden: the refresh is triggered through the list view.
			listView.onManualRefresh();
		}
	}

	protected void initListeners() {
		super.initListeners();
		listView.setOnItemClickListener(this);
	}

	@Override
	protected List<MyOrderListModel> getDataList(int page) {
		// 加载网络数据
		String result = UserDataManger.getMyOrderList(mark + "", UserInfoUtils.getUserInfo(context, "user_id"), page);
		Log.i("wu", "myAppointOrder is ==" + result);
		// Stores the response code in the inherited code field, next to the parsed list.
		code = JsonParse.getResponceCode(result);
		// Returns null when the response cannot be parsed under the "code" and "result" keys.
		List<MyOrderListModel> list = ModelUtils.getModelList("code", "result", MyOrderListModel.class, result, true);
		return list;
	}

	@Override
	protected SimpleBaseAdapter<MyOrderListModel> instanceAdapter(List<MyOrderListModel> list) {
		// The adapter receives mark, so rows can vary with the order type.
		return new MyOrderListAdapter(context, list, mark);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= listView.getHeaderViewsCount()
				&& position <= list.size() - 1 + listView.getHeaderViewsCount()) {
			// Converts the list position into an index into list by removing the header offset.
			position -= listView.getHeaderViewsCount();
			Intent intent = null;
			// Type "1" opens the door-order details and type "2" the shop-order details. Any other
			// type leaves intent null, and the tap does nothing.
			if (list.get(position).getType().equals("1")) {
				intent = new Intent(context, AppointDoorOrderDetailsActivity.class);
				intent.putExtra("orderId", list.get(position).getOrder_id());
			} else if (list.get(position).getType().equals("2")) {
				intent = new Intent(context, AppointShopOrderDetailsActivity.class);
				intent.putExtra("orderId", list.get(position).getOrder_id());
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

}
