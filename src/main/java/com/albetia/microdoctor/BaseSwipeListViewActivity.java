/*
 * Reuses BaseListViewActivity's paging on a swipe-capable list and takes each fetch's response
 * code from code instead of baseCode.
 */
package com.albetia.microdoctor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.albetia.microdoctor.view.swipe.SwipeMenu;
import com.albetia.microdoctor.view.swipe.SwipeMenuCreator;
import com.albetia.microdoctor.view.swipe.SwipeMenuItem;
import com.albetia.microdoctor.view.swipe.SwipeRefreshListView;
import com.albetia.utils.tools.DensityUtils;

/**
 * BaseListViewActivity on a list whose rows can be swiped. With the intent extra "menu" true every
 * row gets a red delete button; the subclass handles it through listView.setOnMenuItemClickListener.
 * The subclass may set the response code in code, as baseCode in the base.
 */
public abstract class BaseSwipeListViewActivity<T> extends BaseListViewActivity<T> {
	/** The base's list view, with its swipe type. */
	protected SwipeRefreshListView listView;
	protected int code = 0;

	@Override
	protected void initView() {
		View view = View.inflate(context, R.layout.fragment_base_swipe, null);
		// Both fields must point at the same view, because the base's scroll, refresh and adapter
		// code uses super.listView.
		super.listView = listView = getView(view, R.id.rlv_plastic_post);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		if (getIntent().getBooleanExtra("menu", false)) {
			listView.setMenuCreator(new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// The button is 90 dp wide, converted to pixels for this screen.
					deleteItem.setWidth(DensityUtils.dip2px(context, 90));
					deleteItem.setTitle(R.string.common_delete);
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			});
		}
	}

	@Override
	protected int responseCode() {
		// Read on the fetch thread and reset to 0, so a code set for one page does not carry into
		// the next fetch.
		int c = code;
		code = 0;
		return c;
	}
}
