/*
 * Binds message records to rows showing a title, a type label and the time, reusing row views
 * through a ViewHolder. TurnsUtils turns the type string into an int before the label is chosen.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.model.MsgModel;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 
 * @ClassName: MsgAdapter
 * @Description: 我的-消息列表
 * 
 */
public class MsgAdapter extends SimpleBaseAdapter<MsgModel> {

	public MsgAdapter(Context context, List<MsgModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The three text views are looked up and cached only for a new row; recycled rows reuse
		// the cached holder, so title, type and time are all rewritten on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msg, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = getViewByID(convertView, R.id.tv_msg_title);
			viewHolder.typeTextView = getViewByID(convertView, R.id.tv_msg_type);
			viewHolder.timeTextView = getViewByID(convertView, R.id.tv_msg_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MsgModel model = list.get(position);

		viewHolder.titleTextView.setText(model.getTitle());
		
		int type = TurnsUtils.getInt(model.getType());
		// Only types 0 (system) and 2 have a label; any other value clears the text that a reused
		// row view still shows.
		switch (type) {
		case 0:
			viewHolder.typeTextView.setText(R.string.sys_msg);
			break;
		case 2:
			viewHolder.typeTextView.setText(R.string.msg_type2);
			break;
		default:
			viewHolder.typeTextView.setText("");
			break;
		}
		// The time is shown as the model's add_time string, with no formatting.
		viewHolder.timeTextView.setText(model.getAdd_time());
		return convertView;
	}

	private class ViewHolder {
		private TextView titleTextView, typeTextView, timeTextView;
	}
}
