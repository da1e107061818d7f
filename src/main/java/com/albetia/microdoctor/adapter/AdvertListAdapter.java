/*
 * Pager adapter for an advert banner with one ImageView per AdverListModel, created when a page is
 * needed and removed when it leaves. Each image starts as a placeholder and loads its source image
 * through the shared cache instance. Tapping an image opens a screen chosen by the advert's type.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.MasterDetailsActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.ShopDetailsActivity;
import com.albetia.microdoctor.UsingHelpActivity;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.AdverListModel;

import java.util.List;

public class AdvertListAdapter extends PagerAdapter {
	private List<AdverListModel> list;
	private Context context;
	private HHImageUtils imageUtils;

	public AdvertListAdapter(Context context, List<AdverListModel> list) {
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
		// object is the ImageView returned by instantiateItem for this position.
		container.removeView((View) object);
	}

	/**
	 * 实例化布局
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.default_image_big);
		final AdverListModel model = list.get(position);
		Log.i("xiao", "image==" + model.getSource_img());
		imageUtils.loadImage(R.drawable.default_image_big, model.getSource_img(), imageView, true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty type makes the tap do nothing.
				if (!TextUtils.isEmpty(model.getType())) {
					Intent intent = null;
					// Type "0" opens UsingHelpActivity with mark "0", so the advert content is
					// loaded there as a URL. Type "1" opens ShopDetailsActivity with the title and
					// key id. Any other non-empty value, for example "2", opens
					// MasterDetailsActivity with only the id.
					if (model.getType().equals("0")) {
						intent = new Intent(context, UsingHelpActivity.class);
						intent.putExtra("title",
								context.getString(R.string.adver_info));
						intent.putExtra("mark", "0");
						intent.putExtra("url",
								list.get(position).getAdvert_content());
					} else if (model.getType().equals("1")) {
						
						intent = new Intent(context, ShopDetailsActivity.class);
						intent.putExtra("title",list.get(position).getAdvert_title());
						intent.putExtra("id", list.get(position).getKey_id());
					} else {
						intent = new Intent(context, MasterDetailsActivity.class);
						intent.putExtra("id", list.get(position).getKey_id());

					}
					context.startActivity(intent);
				}
			}
		});
		// The same view must be added and returned so isViewFromObject can match it later.
		container.addView(imageView);
		return imageView;
	}

}
