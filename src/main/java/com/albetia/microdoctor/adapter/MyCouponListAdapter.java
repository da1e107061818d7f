/*
 * Binds coupon records to rows of item_my_coupon_list, colouring each row by coupon type and
 * showing its state. fragmentPosi is set only by the three-argument constructor and defaults to
 * -1. It selects one of two display modes for every row. -1 or 0 shows state-dependent text:
 * remaining days, used or expired. Any other value draws each row as not available, with the
 * remaining-days text and a visible marker image. Rows are recycled through a ViewHolder stored in
 * the view's tag.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.microdoctor.R;
import com.albetia.microdoctor.model.MyCouponListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 我的抵用券列表adapter
 * 
 * 
 */
public class MyCouponListAdapter extends SimpleBaseAdapter<MyCouponListModel> {

	private class ViewHolder {
		LinearLayout layout;
		ImageView imageView;
		TextView nameTextView;
		TextView moneyTextView;
		TextView useRestTextView;
		TextView restDayTextView;
		ImageView clickUseImageView;
	}
	/**
	 * Display mode fixed for the adapter's lifetime; -1 is what the two-argument constructor
	 * leaves.
	 */
	private int fragmentPosi = -1;

	public MyCouponListAdapter(Context context, List<MyCouponListModel> list) {
		super(context, list);
	}
	
	/**
	 * The extra argument sets the display mode that getView checks on every row.
	 */
	public MyCouponListAdapter(Context context, List<MyCouponListModel> list,int fragmentPosi) {
		super(context, list);
		this.fragmentPosi = fragmentPosi;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_my_coupon_list, null);
			viewHolder = new ViewHolder();
			viewHolder.layout = getViewByID(convertView, R.id.ll_coupon_bg);
			viewHolder.imageView = getViewByID(convertView, R.id.iv_coupon_type);
			viewHolder.nameTextView = getViewByID(convertView, R.id.tv_name);
			viewHolder.moneyTextView = getViewByID(convertView, R.id.tv_money);
			viewHolder.useRestTextView = getViewByID(convertView,
					R.id.tv_use_rest);
			viewHolder.restDayTextView = getViewByID(convertView,
					R.id.tv_rest_day);
			viewHolder.clickUseImageView = getViewByID(convertView,R.id.img_click_use);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCouponListModel model = list.get(position);
		viewHolder.nameTextView.setText(model.getCoupon_name());
		viewHolder.moneyTextView.setText(String.format(
				context.getString(R.string.coupon_money),
				model.getCoupon_amount()));
		// Type "0" gives the blue icon and background and "1" the red pair. Other values set
		// neither, so the row keeps the images it was inflated or last bound with.
		String type = model.getType();
		Log.i("coupon_adapter", "type ===" + type);
		if (type.equals("0")) {
			viewHolder.imageView.setImageResource(R.drawable.coupon_blue);
			viewHolder.layout.setBackgroundResource(R.drawable.coupon_blue_bg);
		}else if (type.equals("1")) {
			viewHolder.imageView.setImageResource(R.drawable.coupon_red);
			viewHolder.layout.setBackgroundResource(R.drawable.coupon_red_bg);
		}
		// Both -1 and 0 take the state-based branch.
		if (fragmentPosi == -1 || fragmentPosi == 0) {
			String state = model.getState();
			// The state string is parsed as an integer. For example, state "1" with
			// validity_period "5" makes the days text the rest_day format filled with 5.
			switch (Integer.parseInt(state)) {
			// 未使用
			case 1:
				viewHolder.useRestTextView.setVisibility(View.VISIBLE);
				viewHolder.restDayTextView.setText(String.format(
						context.getString(R.string.rest_day),
						model.getValidity_period()));
				if (fragmentPosi==-1) {
					viewHolder.clickUseImageView.setVisibility(View.INVISIBLE);
				}else {
					viewHolder.clickUseImageView.setVisibility(View.INVISIBLE);
				}
				break;
			// 已使用
			case 2:
				// In the used and expired cases the remaining-days label is hidden, and the days
				// text is replaced by a fixed string resource.
				viewHolder.useRestTextView.setVisibility(View.INVISIBLE);
				viewHolder.clickUseImageView.setVisibility(View.INVISIBLE);
				viewHolder.restDayTextView.setText(R.string.used);
				break;
			// 已过期
			case 3:
				viewHolder.useRestTextView.setVisibility(View.INVISIBLE);
				viewHolder.restDayTextView.setText(R.string.pass_use);
				viewHolder.clickUseImageView.setVisibility(View.INVISIBLE);
				break;
			// An unrecognised state changes nothing, so the row keeps the text and visibility set
			// by its previous binding.
			default:
				break;
			}
		}else{
			// This runs after the type-based background above, so the not_available background
			// replaces the blue or red one in this mode.
			viewHolder.layout.setBackgroundResource(R.drawable.not_available);
			viewHolder.useRestTextView.setVisibility(View.VISIBLE);
			viewHolder.restDayTextView.setText(String.format(
					context.getString(R.string.rest_day),
					model.getValidity_period()));
			viewHolder.clickUseImageView.setVisibility(View.VISIBLE);
			// Passing null removes any click listener from the marker image, which is shown here
			// only as a not-available indicator.
			viewHolder.clickUseImageView.setOnClickListener(null);
			viewHolder.clickUseImageView.setImageResource(R.drawable.not_available_second);
		}
		return convertView;
	}

}
