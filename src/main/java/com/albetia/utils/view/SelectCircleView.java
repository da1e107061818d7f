/*
 * Shows a horizontal RadioGroup of non-clickable buttons, each drawn only by a selector
 * background, with one button checked to mark a position. addRadioButtons fills the row and marks
 * the first button, setSelected moves the mark, and removeAllButtons empties the row before a
 * refill. Every button gets its size and margins from newParams, which reads the shared
 * circleWidth.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albetia.microdoctor.R;

/**
 * Row of page-indicator dots; the dot of the current page is checked.
 */
public class SelectCircleView extends RadioGroup {
	private int circleWidth;

	public SelectCircleView(Context context) {
		this(context, null);
	}

	public SelectCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// 8 dp rounded to the nearest pixel: at density 1.33, 10.64 px becomes 11.
		circleWidth = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void addRadioButtons(int count) {
		for (int i = 0; i < count; i++) {
			RadioButton button = new RadioButton(getContext());
			// Removing the button drawable drops the radio circle, so only the selector background
			// shows the checked state.
			button.setButtonDrawable(null);
			button.setBackgroundResource(R.drawable.selector_rb_viewpager);
			// Taps never move the mark; only check calls through setSelected do.
			button.setClickable(false);
			// Buttons are appended, so a second call without removeAllButtons makes the row
			// longer.
			addView(button, newParams());
		}
		// With count 0 there are no children, and setSelected does nothing.
		setSelected(0);
	}

	public void removeAllButtons() {
		clearCheck();
		removeAllViews();
	}

	public void setSelected(int position) {
		// Out-of-range positions are ignored and the previous mark stays. check uses the ids that
		// RadioGroup generates for RadioButton children added without one.
		if (position >= 0 && position < getChildCount()) {
			check(getChildAt(position).getId());
		}
	}

	/**
	 * Existing dots are resized here. Dots added later also get the new width, because newParams
	 * reads the field.
	 */
	public void setChildCircleWidth(int width) {
		circleWidth = width;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayoutParams(newParams());
		}
	}

	private LayoutParams newParams() {
		LayoutParams lp = new LayoutParams(circleWidth, circleWidth);
		// Half-width margins on both sides leave one dot width between neighbours, so 8 px dots
		// sit 8 px apart.
		lp.leftMargin = circleWidth / 2;
		lp.rightMargin = circleWidth / 2;
		return lp;
	}
}
