/*
 * Lists time slots, one row per TimeListModel. Each row shows the time text and is coloured by
 * whether the slot can be used.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.model.TimeListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 可预约时间列表
 */
public class TimeListAdapter extends SimpleBaseAdapter<TimeListModel> {

	public TimeListAdapter(Context context, List<TimeListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_time_list, null);
			// The date label is hidden once, at inflation. Recycled rows come from this adapter as
			// well, so they keep it hidden.
			getViewByID(convertView, R.id.tv_date).setVisibility(View.GONE);
		}
		View bgView = getViewByID(convertView, R.id.ll_bg);
		TextView timeTextView = getViewByID(convertView, R.id.tv_time);
		TimeListModel model = list.get(position);
		timeTextView.setText(model.getUse_time());
		// Is_use "1" can be booked; other times are greyed out.
		if ("1".equals(model.getIs_use())) {
			// Comparing against the literal first means a null Is_use falls into the grey branch
			// instead of throwing.
			bgView.setBackgroundResource(R.drawable.date_other_bg);
			timeTextView.setTextColor(context.getResources().getColor(R.color.common_blue));
		} else {
			// Both branches set background and text colour, so a recycled row never keeps the
			// other state. For example, a blue "1" row reused for a "0" slot turns grey.
			bgView.setBackgroundResource(R.color.common_layout_bg);
			timeTextView.setTextColor(context.getResources().getColor(R.color.common_gray_text));
		}
		return convertView;
	}

}
