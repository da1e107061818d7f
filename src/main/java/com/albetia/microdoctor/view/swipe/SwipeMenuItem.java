/*
 * Plain settings for one menu button, read once when a MenuLayout builds its row. Defaults matter:
 * a title size of 0 keeps the TextView's own size, a width of 0 gives an invisible button that
 * adds nothing to the menu width, and a color of 0 is transparent text.
 */
package com.albetia.microdoctor.view.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu.
 */
public class SwipeMenuItem {
	private Context context;
	private String title;
	private Drawable background;
	private int titleSize;
	private int titleColor;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(int resId) {
		// Resolved immediately through the context, so later locale changes do not update it.
		this.title = context.getString(resId);
	}

	public String getTitle() {
		return title;
	}

	/** in sp */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/** in px */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
