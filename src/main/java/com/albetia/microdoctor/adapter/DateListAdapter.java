/*
 * List adapter for selectable date cells. Every call inflates a fresh row and sizes its background
 * to one third of the screen width left after 70dp and twice the width of a given TextView. Cells
 * whose is_selected is "1" get the filled background and white text; the others get the outlined
 * background and blue text. Each date is shown as month and day only.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.model.DateListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.FormatUtils;
import com.albetia.utils.tools.ScreenUtils;

import java.util.List;

public class DateListAdapter extends SimpleBaseAdapter<DateListModel> {
	/**
	 * Used only for its measured width in getView; before that view is laid out its width is 0, so
	 * cells come out wider.
	 */
	private TextView textView;

	public DateListAdapter(Context context, List<DateListModel> list,TextView textView) {
		super(context, list);
		this.textView = textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is always replaced by a new inflation, so no recycled row keeps an earlier
		// cell's colors.
		convertView = View.inflate(context, R.layout.item_time_list, null);
		ViewHolder holder = new ViewHolder();
		holder.bgLayout = getViewByID(convertView, R.id.ll_bg);
		holder.dateTextView = getViewByID(convertView, R.id.tv_time);
		holder.nameTextView = getViewByID(convertView, R.id.tv_date);
		// Example: a 1080 px screen at density 3 gives 1080 − 210 − 2 × 90 = 690 for a 90 px text
		// view, so each cell is 230 px wide and 180 px tall.
		int width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 70) - textView.getWidth() * 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width /3,
                DensityUtils.dip2px(context,60));
        layoutParams.gravity = Gravity.CENTER;
        holder.bgLayout.setLayoutParams(layoutParams);
		convertView.setTag(holder);

		DateListModel model = list.get(position);
		Log.i("xiao","selected=="+model.getIs_selected());

		// Only the exact string "1" selects a cell; any other value gets the default style.
		if (model.getIs_selected().equals("1")) {
			holder.bgLayout.setBackgroundResource(R.drawable.date_present_bg);
			holder.nameTextView.setTextColor(context.getResources()
					.getColor(R.color.white));
			holder.dateTextView.setTextColor(context.getResources()
					.getColor(R.color.white));
		} else {
			holder.bgLayout.setBackgroundResource(R.drawable.date_other_bg);
			holder.nameTextView.setTextColor(context.getResources().getColor(
					R.color.common_blue));
			holder.dateTextView.setTextColor(context.getResources().getColor(
					R.color.common_blue));
			
		}
		// Removes any background the layout gives the date text, so only the cell background
		// shows.
		holder.dateTextView.setBackgroundResource(0);
		holder.nameTextView.setText(model.getDate_name());
		// With an empty name, only the date line remains visible in the cell.
		if (TextUtils.isEmpty(model.getDate_name())) {
			holder.nameTextView.setVisibility(View.GONE);
		} else {
			holder.nameTextView.setVisibility(View.VISIBLE);
		}
		// Converts a yyyy-MM-dd value into the MM-dd form.
		String dateString = FormatUtils.getFormatDateString("yyyy-MM-dd",
				"MM-dd", model.getDate_time());
		holder.dateTextView.setText(dateString);
		return convertView;
	}

	private class ViewHolder {
		LinearLayout bgLayout;
		TextView nameTextView;
		TextView dateTextView;
	}
}
