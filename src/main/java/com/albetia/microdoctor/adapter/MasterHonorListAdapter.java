/*
 * Shows each honor photo of a service person as one image row. The image is loaded from its source
 * address through the cached image loader, with the large default drawable as placeholder.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.PhotoListModel;
import com.albetia.utils.adapter.SimpleBaseAdapter;

import java.util.List;

/**
 * 服务人员荣誉列表
 */
public class MasterHonorListAdapter extends SimpleBaseAdapter<PhotoListModel> {

	public MasterHonorListAdapter(Context context, List<PhotoListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. A recycled row keeps its
		// layout, and only its image is replaced.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_master_honor_list, null);
		}
		// The image view is looked up on every call, since no holder is stored in the row's tag.
		ImageView imageView = getViewByID(convertView, R.id.iv_master_honor_image);
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_image_big,
				list.get(position).getSource_img(), imageView, true);
		return convertView;
	}

}
