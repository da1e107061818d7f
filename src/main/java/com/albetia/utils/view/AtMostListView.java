/*
 * ListView measured with an AT_MOST height far above any real screen, so it reports the height of
 * all its rows and never scrolls on its own.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for use inside a ScrollView or another list.
 */
public class AtMostListView extends ListView {

	public AtMostListView(Context context) {
		super(context);
	}

	public AtMostListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AtMostListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the 30 bits a MeasureSpec has for it, because
		// the top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
