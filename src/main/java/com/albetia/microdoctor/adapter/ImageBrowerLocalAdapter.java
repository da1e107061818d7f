/*
 * Pages images like ImageBrowerAdapter: each page starts with a placeholder, is tagged with its
 * position and closes ImageBrowerActivity when tapped. When full-size paths are given, it receives
 * the loaded bitmap through a LoadImageListener and sets it on the page itself, ignoring
 * size-change callbacks.
 */
package com.albetia.microdoctor.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.hhbaseutils.imp.LoadImageListener;
import com.albetia.microdoctor.ImageBrowerActivity;
import com.albetia.microdoctor.R;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.utils.adapter.SimplePagerAdapter;
import com.albetia.utils.view.scaleimage.PhotoViewAttacher;
import com.albetia.utils.view.scaleimage.ScaleImageView;

import java.util.List;

public class ImageBrowerLocalAdapter extends SimplePagerAdapter<String> {
	private HHImageUtils imageUtils;
	private List<String> bigList;
	private ImageBrowerActivity activity;
	public ImageBrowerLocalAdapter(ImageBrowerActivity context, List<String> list, List<String> bigList) {
		super(context, list);
		this.bigList = bigList;
		this.activity = context;
		imageUtils = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the listener below can set the loaded bitmap on this page.
		final ScaleImageView imageView = new ScaleImageView(container.getContext());
		imageView.setImageResource(R.drawable.default_image_big);
		imageView.setTag(position);
		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				activity.finish();
			}
		});
		// Without bigList, the entry at this position in list is loaded directly; with it, bigList
		// must hold an entry for every page position.
		if(bigList == null){
			imageUtils.loadImage(R.drawable.default_image_big, list.get(position), imageView, true);
		}else{
			imageUtils.loadImage(R.drawable.default_image_big, bigList.get(position), imageView, new LoadImageListener() {
				
				@Override
				public void onSizeChangedListener(int width, int height) {
					
				}
				
				@Override
				public void onGetBitmap(Bitmap arg0) {
					// The received bitmap replaces the placeholder set above.
					imageView.setImageBitmap(arg0);
				}
			});
		}
		// Each page fills the pager.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

}
