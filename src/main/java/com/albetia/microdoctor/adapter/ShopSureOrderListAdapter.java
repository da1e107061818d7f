/*
 * Renders each cart item on the order-confirmation screen as a row with image, name, formatted
 * price and quantity. getView inflates a row once and caches its four child views in a ViewHolder
 * kept in the view tag. On reuse it reads the holder back. On both paths it then fills every field
 * from the model at that position.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.ShopCarListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 确认订单的商品列表
 */
public class ShopSureOrderListAdapter extends SimpleBaseAdapter<ShopCarListModel> {

	public ShopSureOrderListAdapter(Context context, List<ShopCarListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shop_sure_order, null);
			holder = new ViewHolder();
			holder.imageView = getViewByID(convertView, R.id.img_isso);
			holder.nameTextView = getViewByID(convertView, R.id.tv_isso_name);
			holder.priceTextView = getViewByID(convertView, R.id.tv_isso_price);
			holder.countTextView = getViewByID(convertView, R.id.tv_isso_count);
			// The holder is stored in the tag so the else branch can skip the four lookups. The
			// tag on these rows must not be used for anything else, or the cast below fails.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopCarListModel model = list.get(position);
		holder.nameTextView.setText(model.getGoods_name());
		// Price and quantity are String fields passed into resource format strings. Each format
		// must accept a string argument, such as %s; a %d would throw
		// IllegalFormatConversionException.
		holder.priceTextView.setText(String.format(context.getString(R.string.shop_car_price_format), model.getPrice()));
		holder.countTextView.setText(String.format(context.getString(R.string.common_num_first_format), model.getBuy_num()));
		// Every field is set on every call, so a recycled row never shows a previous item's
		// values. The image uses the smaller default placeholder.
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_image,
				model.getGoods_img(), holder.imageView);
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row is filled without searching its layout again.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView nameTextView, priceTextView, countTextView;
	}
}
