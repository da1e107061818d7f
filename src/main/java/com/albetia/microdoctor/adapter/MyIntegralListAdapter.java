/*
 * Binds points records to rows, reusing the account list's row layout item_my_account_list and its
 * view ids, with recycling through a ViewHolder stored in the tag. getView fills the date, the
 * points balance (use_score in current_integral_format), the description and a signed amount
 * chosen by change type.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.model.MyIntegralListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 我的积分列表
 * 
 */
public class MyIntegralListAdapter extends SimpleBaseAdapter<MyIntegralListModel> {
	
	/**
	 * Caches the same six child views as the account adapter because the rows share that layout.
	 */
	private class ViewHolder {
		View lineView;
		TextView dateTextView;
		TextView changTypeTextView;
		TextView currentCountTextView;
		TextView changeCountTextView;
		TextView changeDescrTextView;
	}

	public MyIntegralListAdapter(Context context,
			List<MyIntegralListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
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
		// Hides the divider above the first row only; both states are set because recycled rows
		// keep their old visibility.
		if (position == 0) {
			viewHolder.lineView.setVisibility(View.GONE);
		}else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		
		MyIntegralListModel model = list.get(position);
		viewHolder.dateTextView.setText(model.getAdd_time());
		String currentCountStr = String.format(context.getString(R.string.current_integral_format), model.getUse_score());
		viewHolder.currentCountTextView.setText(currentCountStr);
		String changeDescrStr = String.format(context.getString(R.string.descr_format), model.getRecord_detail());
		viewHolder.changeDescrTextView.setText(changeDescrStr);
		// parseInt would throw on an empty string, so rows without a change type skip the switch
		// and show empty type and amount labels.
		String typeStr = "";
		String changeCountStr = "";
		if (!TextUtils.isEmpty(model.getChange_type())) {
			// Code 1 shows send_integral with "+" and code 2 shows use_integral with "-". For
			// example, type "1" with receive_score "10" gives "+10". A non-integer value makes
			// parseInt throw.
			switch (Integer.parseInt(model.getChange_type())) {
			case 1:
				typeStr = context.getString(R.string.send_integral);
				changeCountStr = "+"+model.getReceive_score();
				break;
			case 2:
				typeStr = context.getString(R.string.use_integral);
				changeCountStr = "-"+model.getReceive_score();
				break;
			// Other codes leave the type and amount labels empty.
			default:
				break;
			}
		}
		// Writing the labels even when empty clears text left over from the row's previous record.
		viewHolder.changTypeTextView.setText(typeStr);
		viewHolder.changeCountTextView.setText(changeCountStr);
		return convertView;
	}

}
