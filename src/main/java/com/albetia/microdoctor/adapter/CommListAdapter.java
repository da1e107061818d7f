/*
 * List adapter that shows each comment row: nickname, time, star rating, score text, comment text
 * and a circular avatar. Rows are recycled, with their child views cached in a ViewHolder stored
 * as the row's tag.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.CommListModel;
import com.albetia.microdoctor.utils.TurnsUtils;
import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.albetia.utils.view.CircleImageView;

import java.util.List;

public class CommListAdapter extends SimpleBaseAdapter<CommListModel> {

	public CommListAdapter(Context context, List<CommListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its lookups are cached once; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_comm_list, null);
			holder.nickNameTextView = getViewByID(convertView,
					R.id.tv_comm_name);
			holder.timeTextView = getViewByID(convertView,
					R.id.tv_comm_time);
			holder.ratingBar = getViewByID(convertView,
					R.id.rt_comment);
			holder.scoreTextView = getViewByID(convertView,
					R.id.tv_comm_scord);
			holder.contentTextView = getViewByID(convertView,
					R.id.tv_comm_content);
			holder.headImagCircleImageView = getViewByID(
					convertView, R.id.iv_common_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommListModel model = list.get(position);
		holder.nickNameTextView.setText(model.getNick_name());
		holder.timeTextView.setText(model.getAdd_time());
		// 设置分数
		String score = model.getScore();
		// The rating bar takes the score parsed to a float by TurnsUtils, while the label below is
		// formatted from the original string, so both come from the same field.
		float floatScore = TurnsUtils.getFloat(score);
		holder.ratingBar.setRating(floatScore);
		holder.scoreTextView.setText(String.format(
				context.getString(R.string.comm_scord), model.getScore()));
		holder.contentTextView.setText(model.getComment());
		
		// The avatar is requested on every bind with default_image as the placeholder, so a
		// recycled row is given the current user's picture.
		HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_image,model.getHead_img(), holder.headImagCircleImageView,true);
		return convertView;
	}

	/**
	 * Holds the row's child views so getView need not look them up again on each bind.
	 */
	private class ViewHolder {
		CircleImageView headImagCircleImageView;
		TextView nickNameTextView, timeTextView, scoreTextView, contentTextView;
		RatingBar ratingBar;
	}
}
