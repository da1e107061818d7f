/*
 * List adapter for goods rows showing an image, the name, the present price and a struck-through
 * original price, each price prefixed with a yen sign. Rows are recycled through a ViewHolder kept
 * in the row's tag.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.GoodsListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

public class GoodsListAdapter extends SimpleBaseAdapter<GoodsListModel> {

	public GoodsListAdapter(Context context, List<GoodsListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_goods_list, null);
			holder.imageView = getViewByID(convertView,
					R.id.img_gl_goods_image);
			holder.goodsNameTextView = getViewByID(convertView,
					R.id.tv_gl_goods_name);
			holder.presentPriceTextView = getViewByID(convertView,
					R.id.tv_gl_present_price);
			holder.originalPriceTextView = getViewByID(convertView,
					R.id.tv_gl_original_price);
			convertView.setTag(holder);
		} else{
			holder =(ViewHolder) convertView.getTag();
			// A recycled row is reset to the placeholder first, so the previous item's image is
			// not shown while the new one loads.
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		GoodsListModel model = list.get(position);
		// The image is loaded with default_image as the placeholder on every bind, new or
		// recycled.
		HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_image,model.getGoods_img(), holder.imageView,true);
		holder.goodsNameTextView.setText(model.getGoods_name());
		// The price text is appended to the full-width yen sign exactly as stored, so "99" shows
		// as "￥99".
		holder.presentPriceTextView.setText("￥"+model.getPresent_price());
		holder.originalPriceTextView.setText("￥"+model.getOriginal_price());
		// setFlags adds strike-through to the existing flags. It runs on every bind.
		holder.originalPriceTextView.getPaint().setFlags(
				holder.originalPriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		return convertView;
	}

	/**
	 * Holds the row's child views so getView need not look them up again on each bind.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView goodsNameTextView;
		TextView presentPriceTextView;
		TextView originalPriceTextView;
	}

}
