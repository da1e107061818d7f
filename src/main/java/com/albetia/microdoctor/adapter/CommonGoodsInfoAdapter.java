/*
 * List adapter for goods within an order, showing the name, a price-and-count line and a rounded
 * image. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.GoodsCommonModel;
import com.albetia.microdoctor.utils.WJHTextUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.view.RoundImageView;

import java.util.List;

public class CommonGoodsInfoAdapter extends SimpleBaseAdapter<GoodsCommonModel> {

	public CommonGoodsInfoAdapter(Context context, List<GoodsCommonModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_common_goods_info,
					null);
			holder = new ViewHolder();
			holder.nameTextView = getViewByID(convertView,
					R.id.tv_icgi_name);
			holder.priceCountTextView = getViewByID(convertView,
					R.id.tv_icgi_num_price);
			holder.imageView = getViewByID(convertView,
					R.id.img_icgi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsCommonModel model = list.get(position);
		holder.nameTextView.setText(model.getGoods_name());
		// order_price_count_format is filled with the price first and the bought count second.
		String priceCount = String.format(
				context.getString(R.string.order_price_count_format),
				model.getPrice(), model.getBuy_num());
		// Colors the first price.length() + 1 characters blue, so a price of "12.50" colors 6
		// characters. This relies on the format placing the price at the very start, with the one
		// extra character being whatever follows it.
		WJHTextUtils.setTextColor(holder.priceCountTextView, priceCount, context.getResources().getColor(R.color.common_blue), 0,model.getPrice().length() + 1);
		// Called without the trailing flag that the other adapters pass to loadImage.
		HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_image,model.getGoods_img(), holder.imageView);
		return convertView;
	}

	private class ViewHolder {
		RoundImageView imageView;
		TextView nameTextView, priceCountTextView;
	}
}
