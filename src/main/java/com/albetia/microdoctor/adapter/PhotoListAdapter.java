/*
 * Builds one full-bleed ImageView per photo for a ViewPager and opens the image browser on tap.
 * instantiateItem creates the view, adds it and returns it as the page key. isViewFromObject
 * matches pages by that identity, and destroyItem removes the same view. list sets the page count
 * and the images, while smallList and bigList are only handed on to the browser.
 */
package com.albetia.microdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.ImageBrowerActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.model.PhotoListModel;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺图片,点击后打开图片浏览
 */
public class PhotoListAdapter extends PagerAdapter {
	private Context context;
	private List<PhotoListModel> list;
	private List<String> bigList;
	private List<String> smallList;

	public PhotoListAdapter(Context context, List<PhotoListModel> list, List<String> bigList, List<String> smallList) {
		this.context = context;
		this.list = list;
		this.bigList = bigList;
		this.smallList = smallList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key returned by instantiateItem is the view itself, so identity comparison is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is always the ImageView added in instantiateItem, so the cast holds.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A new view is built each time a page comes into range; nothing is recycled between
		// pages.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_image_big,
				list.get(position).getSource_img(), imageView, true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageBrowerActivity.class);
				// The casts succeed only when the lists implement Serializable, as ArrayList does.
				// Otherwise the tap throws ClassCastException.
				intent.putExtra("list", (Serializable) smallList);
				intent.putExtra("big", (Serializable) bigList);
				// The page index is sent unchanged. It refers to smallList and bigList at the same
				// position as the tapped photo in list.
				intent.putExtra("posi", position);
				context.startActivity(intent);
			}
		});
		// The view must be added to the container before it is returned, or the pager has nothing
		// to show for this page.
		container.addView(imageView);
		return imageView;
	}
}
