/*
 * Binds each account transaction record to a row of item_my_account_list, reusing recycled rows
 * through a ViewHolder kept in the row view's tag. getView inflates the layout and caches its six
 * child views only when no recycled row is passed in. It then fills the date, balance,
 * description, change type and signed amount from the model at that position. The numeric change
 * type picks both the type label and the sign placed before the received amount.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.model.MyAccountListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 账户动态流水adapter
 * 
 */
public class MyAccountListAdapter extends SimpleBaseAdapter<MyAccountListModel> {
	
	/**
	 * Holds the row's child views so that a recycled row can be refilled without looking them up
	 * again; one instance is stored per row view by setTag.
	 */
	private class ViewHolder {
		View lineView;
		TextView dateTextView;
		TextView changTypeTextView;
		TextView currentCountTextView;
		TextView changeCountTextView;
		TextView changeDescrTextView;
	}

	public MyAccountListAdapter(Context context,
			List<MyAccountListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is available for reuse, so a new one is inflated;
		// otherwise the holder attached when that row was first created is read back from its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_account_list, null);
			viewHolder = new ViewHolder();
			viewHolder.lineView = getViewByID(convertView, R.id.v_imal_line);
			viewHolder.dateTextView = getViewByID(convertView, R.id.tv_imal_date);
			viewHolder.changTypeTextView = getViewByID(convertView, R.id.tv_imal_change_type);
			viewHolder.currentCountTextView = getViewByID(convertView, R.id.tv_imal_account);
			viewHolder.changeCountTextView = getViewByID(convertView, R.id.tv_imal_change_count);
			viewHolder.changeDescrTextView = getViewByID(convertView, R.id.tv_imal_descr);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The divider is hidden only for the first row, and both branches set visibility because a
		// recycled row keeps whatever visibility its previous position left.
		if (position == 0) {
			viewHolder.lineView.setVisibility(View.GONE);
		}else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		
		MyAccountListModel model = list.get(position);
		viewHolder.dateTextView.setText(model.getAdd_time());
		// The balance text comes from a resource format string filled with account_fees; the
		// description below uses descr_format in the same way.
		String currentCountStr = String.format(context.getString(R.string.current_recharge_format), model.getAccount_fees());
		viewHolder.currentCountTextView.setText(currentCountStr);
		String changeDescrStr = String.format(context.getString(R.string.descr_format), model.getRecord_detail());
		viewHolder.changeDescrTextView.setText(changeDescrStr);
		// Integer.parseInt throws on an empty string, so a row without a change type skips the
		// switch and shows empty type and amount labels.
		String typeStr = "";
		String changeCountStr = "";
		if (!TextUtils.isEmpty(model.getChange_type())) {
			// Codes 1, 4, 6 and 8 prefix the amount with "+" and codes 2, 3, 5 and 7 prefix it
			// with "-". For example, change_type "2" with receive_fees "30" shows the order_goods
			// label and "-30". A value that is not an integer makes parseInt throw
			// NumberFormatException.
			switch (Integer.parseInt(model.getChange_type())) {
			case 1:
				typeStr = context.getString(R.string.recharge);
				changeCountStr = "+"+model.getReceive_fees();
				break;
			case 2:
				typeStr = context.getString(R.string.order_goods);
				changeCountStr = "-"+model.getReceive_fees();
				break;
			case 3:
				typeStr = context.getString(R.string.order_appoint);
				changeCountStr = "-"+model.getReceive_fees();
				break;
			case 4:
				typeStr = context.getString(R.string.service_in);
				changeCountStr = "+"+model.getReceive_fees();
				break;
			case 5:
				typeStr = context.getString(R.string.ti_xian);
				changeCountStr = "-"+model.getReceive_fees();
				break;
			case 6:
				typeStr = context.getString(R.string.bg_recharge);
				changeCountStr = "+"+model.getReceive_fees();
				break;
			case 7:
				typeStr = context.getString(R.string.bg_deduct);
				changeCountStr = "-"+model.getReceive_fees();
				break;
			case 8:
				typeStr = context.getString(R.string.miss_back);
				changeCountStr = "+"+model.getReceive_fees();
				break;
			// Any other code leaves both the type label and the amount empty.
			default:
				break;
			}
		}
		// Both labels are set even when empty, so a recycled row never keeps the type or amount of
		// its previous record.
		viewHolder.changTypeTextView.setText(typeStr);
		viewHolder.changeCountTextView.setText(changeCountStr);
		return convertView;
	}

}
