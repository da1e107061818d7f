/*
 * Pager adapter for goods photos, with one ImageView per GoodsPhotoListModel loaded from its
 * source image. Tapping any page gathers the small and big image URLs of all photos and opens
 * ImageBrowerActivity at the tapped position.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.ImageBrowerActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.GoodsPhotoListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsImageAdapter extends PagerAdapter {
	private Context context;
	private List<GoodsPhotoListModel> list;
	private HHImageUtils imageUtils;

	public GoodsImageAdapter(Context context, List<GoodsPhotoListModel> list) {
		this.context = context;
		this.list = list;
		imageUtils = HHImageUtils
				.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are the views themselves, so identity is the only check needed.
		return arg0 == arg1;
	}

	/**
	 * 销毁布局
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 实例化布局
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GoodsPhotoListModel model = list.get(position);
		// default_image_big stays visible until the source image has loaded.
		imageUtils.loadImage(R.drawable.default_image_big, model.getSoure_img(), imageView, true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lists are filled in list order, so index i refers to the same photo in each
				// and matches the "posi" extra.
				List<String> smallList = new ArrayList<>();
				List<String> bigList = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					smallList.add(list.get(i).getSoure_img());
					Log.i("wen","Source_img=="+list.get(i).getSoure_img());
					bigList.add(list.get(i).getBig_img());
					Log.i("wen","Big_img=="+list.get(i).getBig_img());
				}
				Intent intent = new Intent(context,ImageBrowerActivity.class);
				// The cast picks the Serializable overload of putExtra; ArrayList implements
				// Serializable.
				intent.putExtra("list", (Serializable) smallList);
				intent.putExtra("big", (Serializable) bigList);
			    intent.putExtra("posi", position);
				context.startActivity(intent);
			}
		});
		// The same view must be added and returned so isViewFromObject can match it later.
		container.addView(imageView);
		return imageView;
	}
}
