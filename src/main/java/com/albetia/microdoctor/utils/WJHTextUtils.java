/*
 * Builds a SpannableString from text, applies spans over one index range and sets it on the
 * TextView, replacing the text the view held.
 */
package com.albetia.microdoctor.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 给文字的一段设置颜色、大小
 */
public class WJHTextUtils {
	/**
	 * 把 [start, end) 的文字设为 color
	 */
	public static void setTextColor(TextView textView, String text, int color, int start, int end) {
		SpannableString span = new SpannableString(text);
		// start and end are char indices into text, with end exclusive; values outside 0..length
		// make setSpan throw.
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}

	/**
	 * 把 [start, end) 的文字设为 size（px）和 color
	 */
	public static void setTextSizeAndColor(TextView textView, String text, int size, int color, int start, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}
}
