/*
 * Binds ServiceListModel items to item_service_list rows for a list view. getView inflates a row
 * only when no recycled view is passed in, caches the row's child views in a ViewHolder stored as
 * the view's tag, and then fills every field from the model at that position, so a recycled row is
 * fully overwritten on each bind.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.ServiceListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.view.RoundImageView;

import java.util.List;

/**
 * 服务列表的适配器
 */
public class ServiceListAdapter extends SimpleBaseAdapter<ServiceListModel> {
	private HHImageUtils imageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	public ServiceListAdapter(Context context, List<ServiceListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row is available for reuse; otherwise the holder saved with
		// setTag is reused and the child lookups are not repeated.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_service_list, null);
			holder = new ViewHolder();
			holder.imageView = getViewByID(convertView, R.id.riv_service_image);
			holder.nameTextView = getViewByID(convertView, R.id.tv_service_name);
			holder.infoTextView = getViewByID(convertView, R.id.tv_service_info);
			holder.timeTextView = getViewByID(convertView, R.id.tv_service_time);
			holder.originalTextView = getViewByID(convertView, R.id.tv_service_price_original);
			holder.presentTextView = getViewByID(convertView, R.id.tv_service_price_present);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceListModel model = list.get(position);
		// default_image is the placeholder handed to the shared HHImageUtils instance together
		// with the item's image address.
		imageUtils.loadImage(R.drawable.default_image, model.getItem_img(), holder.imageView, true);
		holder.nameTextView.setText(model.getItem_name());
		holder.infoTextView.setText(model.getItem_desc());
		holder.timeTextView.setText(String.format(context.getString(R.string.format_service_time), model.getService_time()));
		holder.originalTextView.setText(String.format(context.getString(R.string.format_service_price), model.getOriginal_price()));
		// OR-ing STRIKE_THRU_TEXT_FLAG into the current paint flags crosses out the original price
		// while keeping any flags already set on the paint.
		holder.originalTextView.getPaint().setFlags(holder.originalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.presentTextView.setText(String.format(context.getString(R.string.format_service_price), model.getPresent_price()));
		return convertView;
	}

	private class ViewHolder {
		RoundImageView imageView;
		TextView nameTextView;
		TextView infoTextView;
		TextView timeTextView;
		TextView originalTextView;
		TextView presentTextView;
	}
}
