/*
 * Fills item_shop_list rows from ShopListModel entries: image, name, area, distance, minimum price
 * and appointment count, plus two badges whose visibility follows flags in the model. Rows are
 * reused through a ViewHolder kept as the view's tag, and a single HHImageUtils instance for the
 * cache location serves every row.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.ShopListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.view.RoundImageView;

import java.util.List;

/**
 * 诊所列表的适配器
 */
public class ShopListAdapter extends SimpleBaseAdapter<ShopListModel> {
	/**
	 * Fetched once per adapter and shared by every getView call.
	 */
	private HHImageUtils imageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	public ShopListAdapter(Context context, List<ShopListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder = null;
		// Only a new row needs inflating and child lookups; a recycled row already carries its
		// holder as the tag.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_shop_list, null);
			holder = new ViewHolder();
			holder.imageView = getViewByID(convertView, R.id.riv_shop_image);
			holder.nameTextView = getViewByID(convertView, R.id.tv_shop_name);
			holder.appointmentTextView = getViewByID(convertView, R.id.tv_shop_appointment);
			holder.couponTextView = getViewByID(convertView, R.id.tv_shop_coupon);
			holder.areaTextView = getViewByID(convertView, R.id.tv_shop_area);
			holder.distanceTextView = getViewByID(convertView, R.id.tv_shop_distance);
			holder.limitTextView = getViewByID(convertView, R.id.tv_shop_limit);
			holder.numTextView = getViewByID(convertView, R.id.tv_shop_num);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopListModel model = list.get(position);
		imageUtils.loadImage(R.drawable.default_image, model.getShop_img(), holder.imageView, true);
		holder.nameTextView.setText(model.getShop_name());
		// A flag of exactly "1" shows the badge and any other value hides it. Both branches are
		// needed because a recycled row may still show the previous shop's badge state.
		if (model.getIs_can_appointment().equals("1")) {
			holder.appointmentTextView.setVisibility(View.VISIBLE);
		}else {
			holder.appointmentTextView.setVisibility(View.GONE);
		}
		if (model.getIs_can_use_coupon().equals("1")) {
			holder.couponTextView.setVisibility(View.VISIBLE);
		}else {
			holder.couponTextView.setVisibility(View.GONE);
		}
		holder.areaTextView.setText(model.getArea_name());
		holder.distanceTextView.setText(model.getDistance());
		// The format strings come from resources and take the model's minimum price and
		// appointment count as their arguments.
		holder.limitTextView.setText(String.format(context.getString(R.string.format_shop_limit), model.getMin_price()));
		holder.numTextView.setText(String.format(context.getString(R.string.format_shop_appointment_nun), model.getAppointment_count()));
		return convertView;
	}

	private class ViewHolder {
		RoundImageView imageView;
		TextView nameTextView;
		TextView appointmentTextView;
		TextView couponTextView;
		TextView areaTextView;
		TextView distanceTextView;
		TextView limitTextView;
		TextView numTextView;
	}
}
