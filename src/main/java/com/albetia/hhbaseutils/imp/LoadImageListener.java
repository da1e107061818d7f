/*
 * HHImageUtils.show calls onSizeChangedListener with the bitmap's size first, then onGetBitmap,
 * instead of setting the view.
 */
package com.albetia.hhbaseutils.imp;

import android.graphics.Bitmap;

/**
 * Receives an image loaded by HHImageUtils, on the main thread.
 */
public interface LoadImageListener {
	void onGetBitmap(Bitmap bitmap);

	void onSizeChangedListener(int width, int height);
}
