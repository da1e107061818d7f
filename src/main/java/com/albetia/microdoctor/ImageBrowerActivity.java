/*
 * Shows a swipeable gallery of images passed in the launching Intent, with a dot indicator and an
 * "n of total" title that follow the current page, and saves the shown image as a JPEG. initView
 * puts the layout into the base container. initValues reads the extras "posi", "list", "big" and
 * "islocal", picks the local or remote adapter, and sets the starting page, indicator and title.
 * initListeners keeps the indicator and title in step on each page change and turns the header's
 * right-hand text into a save button. smallList is the shared state that sets the page count for
 * both.
 */
package com.albetia.microdoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.albetia.microdoctor.adapter.ImageBrowerAdapter;
import com.albetia.microdoctor.adapter.ImageBrowerLocalAdapter;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;
import com.albetia.utils.view.SelectCircleView;
import com.albetia.utils.view.scaleimage.ScaleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 描述:查看大图
 */
public class ImageBrowerActivity extends BaseActivity {

	/**
	 * smallList sets the page count and the title total; bigList reaches the adapter only when its
	 * size matches smallList, otherwise as null.
	 */
	private List<String> smallList , bigList;
	private ViewPager viewPager;
	private SelectCircleView circleView;
	/**
	 * Stays -1 only until initValues reads "posi", which defaults to 0.
	 */
	private int position = -1;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.activity_image_brower, null);
		viewPager = view.findViewById(R.id.viewpager);
		circleView = view.findViewById(R.id.scv_view_posi);
		containerBaseLayout.addView(view);
		containerBaseLayout.setVisibility(View.VISIBLE);
		// Kept invisible until initValues finds at least one image.
		circleView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initValues() {
		topHeaderLayout.setBackgroundResource(R.drawable.main_top_bg);
		moreBaseTextView.setText(R.string.save);
		moreBaseTextView.setTextColor(getResources().getColor(R.color.white));
		position = getIntent().getIntExtra("posi", 0);
		smallList = getIntent().getStringArrayListExtra("list");
		bigList = getIntent().getStringArrayListExtra("big");
		String title;
		// With a missing or empty list no adapter is set, and the title is formatted with 0 and 0.
		if(smallList != null && smallList.size() != 0) {
			// A size mismatch drops bigList, e.g. 5 small and 3 big gives null, so the adapter
			// never gets a shorter list indexed by the same position.
			if(bigList == null || bigList.size() != smallList.size()) {
				bigList = null;
			}
			// An index past the end falls back to the first page, e.g. posi 7 with 5 images
			// becomes 0.
			if(position > smallList.size() -1) {
				position = 0;
			}
			boolean isLocal = getIntent().getBooleanExtra("islocal", false);
			if(isLocal) {
				viewPager.setAdapter(new ImageBrowerLocalAdapter(this, smallList, bigList));
			}else {
				viewPager.setAdapter(new ImageBrowerAdapter(this, smallList, bigList));
			}
			if(smallList.size() != 0) {
				circleView.setVisibility(View.VISIBLE);
				circleView.addRadioButtons(smallList.size());
			}
			// Places the indicator at the bottom centre, 10dp above the edge.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = DensityUtils.dip2px(context, 10);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			circleView.setLayoutParams(lp);
			circleView.setChildCircleWidth(DensityUtils.dip2px(context, 10));
			circleView.setSelected(position);
			viewPager.setCurrentItem(position);
			Log.i("anan", "position==="+position);
			// The title uses a 1-based index, e.g. position 2 of 5 images is formatted with 3 and
			// 5.
			title = String.format(getString(R.string.image_brower),(position +1),smallList.size());
			titleBaseTextView.setText(title);
		} else {
			title = String.format(getString(R.string.image_brower),0,0);
			titleBaseTextView.setText(title);
			
		}
		
	}

	@Override
	protected void initListeners() {
		// Pages exist only when smallList is non-empty, so this callback can rely on smallList.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				circleView.setSelected(arg0);
				String	title = String.format(getString(R.string.image_brower),(arg0 +1),smallList.size());
				titleBaseTextView.setText(title);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Saves the image on the current page; the page view is found through its position tag.
		moreBaseTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileOutputStream fos;
				try {
					// The adapters tag each page view, a ScaleImageView, with its position.
					ScaleImageView imageView = viewPager.findViewWithTag(viewPager.getCurrentItem());
					// A null drawable means nothing is shown yet, and the user gets the not-loaded
					// toast.
					BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
					if(bitmapDrawable != null) {
						File file = new File(ConstantParam.IMAGE_SAVE_CACHE);
						if(!file.exists()) {
							// Creates any missing parent folders as well; the result is not
							// checked.
							file.mkdirs();
						}
						// The name comes from the current time in milliseconds, so repeated saves
						// do not overwrite each other. The constant is joined directly, so it must
						// end with its own separator.
						final File imgFile = new File(ConstantParam.IMAGE_SAVE_CACHE+System.currentTimeMillis()+".jpg");
						fos = new FileOutputStream(imgFile);
						Bitmap bitmap = bitmapDrawable.getBitmap();
						// Written as JPEG at full quality, 100.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						// The media scan broadcast lets gallery apps index the new file.
						final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(imgFile);
						intent.setData(uri);
						context.sendBroadcast(intent);
						String tip = String.format(getString(R.string.save_tip), imgFile.getAbsoluteFile());
						TipUtils.showToast(context, tip);
					}else {
						TipUtils.showToast(context, R.string.image_not_load);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					TipUtils.showToast(context, R.string.save_fa);
				} catch (IOException e) {
					e.printStackTrace();
					TipUtils.showToast(context, R.string.save_fa);
				}
			}
		});
	}

}
