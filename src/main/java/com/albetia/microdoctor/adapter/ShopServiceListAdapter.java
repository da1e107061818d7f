/*
 * Lists the services of one shop. Each row shows the name, appointment count, description,
 * duration, a struck-through original price, the current price and a check box. The box follows
 * the model's chosen flag, and a click on it is passed by position to the hosting
 * ShopDetailsActivity, so the adapter's context must be that activity. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ShopDetailsActivity;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 诊所内服务列表的适配器
 */
public class ShopServiceListAdapter extends SimpleBaseAdapter<ServiceListModel> {
	public ShopServiceListAdapter(Context context, List<ServiceListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_shop_service_list, null);
			holder = new ViewHolder();
			holder.nameTextView = getViewByID(convertView, R.id.tv_service_name);
			holder.numTextView = getViewByID(convertView, R.id.tv_service_appointment_num);
			holder.infoTextView = getViewByID(convertView, R.id.tv_service_info);
			holder.timeTextView = getViewByID(convertView, R.id.tv_service_time);
			holder.originalTextView = getViewByID(convertView, R.id.tv_service_price_original);
			holder.presentTextView = getViewByID(convertView, R.id.tv_service_price_present);
			holder.checkBox = getViewByID(convertView, R.id.cb_service);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceListModel model = list.get(position);
		holder.nameTextView.setText(model.getItem_name());
		holder.numTextView.setText(String.format(context.getString(R.string.format_shop_appointment_nun), model.getAppointment_count()));
		holder.infoTextView.setText(model.getItem_desc());
		holder.timeTextView.setText(String.format(context.getString(R.string.format_service_time), model.getService_time()));
		holder.originalTextView.setText(String.format(context.getString(R.string.format_service_price), model.getOriginal_price()));
		// OR-ing in STRIKE_THRU_TEXT_FLAG crosses out the original price without dropping flags
		// already set on the paint.
		holder.originalTextView.getPaint().setFlags(holder.originalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.presentTextView.setText(String.format(context.getString(R.string.format_service_price), model.getPresent_price()));
		// Both states are set so a recycled row does not keep the previous item's check.
		if (model.isIs_chooseIgnore()) {
			holder.checkBox.setChecked(true);
		}
		else {
			holder.checkBox.setChecked(false);
		}
		// A new listener is attached on each bind, so it carries the position this row shows now.
		holder.checkBox.setOnClickListener(new CheckBoxChangeListener(
				position));
		return convertView;
	}

	private class ViewHolder {
		TextView nameTextView;
		TextView numTextView;
		TextView infoTextView;
		TextView timeTextView;
		TextView originalTextView;
		TextView presentTextView;
		CheckBox checkBox;
	}
	/**
	 * 修改选择框状态
	 * 
	 * 
	 */
	private class CheckBoxChangeListener implements OnClickListener {
		private int position;


		public CheckBoxChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			// When the click leaves the box checked, the activity's Change receives the position
			// and true. A click that would uncheck the box is reverted and the activity is not
			// called, so the box can only be turned on here.
			if(checkBox.isChecked()){
				((ShopDetailsActivity) context).Change(position,
						true);
			}
			else{
				checkBox.setChecked(true);
			}
		}
	}
}
