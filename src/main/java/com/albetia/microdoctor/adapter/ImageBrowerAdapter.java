/*
 * Builds one zoomable image page per position for ImageBrowerActivity. Each page first shows a
 * placeholder, then loads its image through HHImageUtils, and tapping it closes the activity. When
 * a second list of full-size URLs is given, its entry at the same position is loaded instead of
 * the one in the main list.
 */
package com.albetia.microdoctor.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.ImageBrowerActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.utils.adapter.SimplePagerAdapter;
import com.albetia.utils.view.scaleimage.PhotoViewAttacher;
import com.albetia.utils.view.scaleimage.ScaleImageView;

import java.util.List;

/**
 * 
 * @ClassName: ImageBrowerAdapter
 * @Description: 图片浏览页面图片浏览的适配器
 * 
 */
public class ImageBrowerAdapter extends SimplePagerAdapter<String> {
	private HHImageUtils imageUtils;
	
	/**
	 * 存放原图片url
	 */
	private List<String> bigList;
	
	/**
	 * 图片浏览的activity
	 */
	private ImageBrowerActivity activity;
	/**
	 * bigList may be null. Otherwise it is indexed by the same page position as list, so it needs
	 * an entry for every page.
	 */
	public ImageBrowerAdapter(ImageBrowerActivity context, List<String> list,List<String> bigList) {
		super(context, list);
		this.bigList = bigList;
		this.activity = context;
		imageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ScaleImageView imageView = new ScaleImageView(container.getContext());
		imageView.setImageResource(R.drawable.default_image_big);
		imageView.setTag(position);
		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				// A single tap anywhere on the image leaves the browser.
				activity.finish();
			}
		});
		if(bigList == null){
			imageUtils.loadImage(R.drawable.default_image_big, list.get(position), imageView, true);
		}else{
			imageUtils.loadImage(R.drawable.default_image_big, bigList.get(position), imageView, true);
		}
		
		// Each page fills the pager.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

}
