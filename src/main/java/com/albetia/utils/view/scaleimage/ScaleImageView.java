/*
 * ImageView that creates its PhotoViewAttacher in the constructor and calls update whenever the
 * drawable or the size changes, so the fit always matches the current image and view size.
 */
package com.albetia.utils.view.scaleimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with pinch, double tap and drag (see PhotoViewAttacher).
 */
public class ScaleImageView extends ImageView {
	private PhotoViewAttacher attacher;

	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created after super returns, so any image set by the superclass constructor arrives
		// while attacher is still null.
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set a drawable from the layout's src attribute before
		// attacher is assigned, hence the null check.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Size changes come only after construction, so attacher is set by then.
		attacher.update();
	}
}
