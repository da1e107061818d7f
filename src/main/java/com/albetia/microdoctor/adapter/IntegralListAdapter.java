package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 可使用的积分列表
 */
public class IntegralListAdapter extends SimpleBaseAdapter<String> {

	public IntegralListAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_common_string, null);
		}
		TextView textView = getViewByID(convertView, R.id.tv_title);
		textView.setText(list.get(position));
		return convertView;
	}

}
