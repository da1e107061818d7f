/*
 * Adds left-swipe menus to a RefreshListView by wrapping the adapter: MenuAdapter puts each row
 * inside a MenuLayout, a horizontal LinearLayout whose content fills the width and whose buttons
 * sit off screen to the right, so scrolling the row by up to menuWidth reveals them.
 * dispatchTouchEvent sees every gesture before the list does, classifies it as vertical,
 * horizontal or eaten, moves the touched row while horizontal, and snaps it open or closed on
 * release. At most one row is tracked as open in openLayout; a touch anywhere except on its
 * buttons closes it and is swallowed.
 */
package com.albetia.microdoctor.view.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.albetia.utils.view.RefreshListView;

import java.util.List;

/**
 * Pull-to-refresh list whose rows can be swiped left to show the buttons of a SwipeMenu built by
 * the SwipeMenuCreator. Each row is wrapped in a layout holding the row and its menu; a tap on a
 * menu button reports the row's data index (headers not counted). Without a creator the rows
 * have no menu.
 */
public class SwipeRefreshListView extends RefreshListView {

	public interface OnMenuItemClickListener {
		/** Returning false closes the menu. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Gesture states: TOUCH_NONE until the finger passes the slop, TOUCH_Y leaves the gesture to
	 * the list, TOUCH_X swipes touchLayout, TOUCH_EATEN swallows the rest of a gesture that closed
	 * a menu.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_X = 1;
	private static final int TOUCH_Y = 2;
	private static final int TOUCH_EATEN = 3;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Row under the current down, set only when that row has a menu.
	 */
	private MenuLayout touchLayout;
	private MenuLayout openLayout;
	private int touchState = TOUCH_NONE;
	private float downX, downY;
	/**
	 * Row scroll at the moment the swipe began, so a drag on an already open row continues from
	 * where it is.
	 */
	private int startOffset;
	private int touchSlop;

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rows from the old adapter are no longer tracked as open.
		openLayout = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			touchState = TOUCH_NONE;
			touchLayout = null;
			// pointToPosition returns -1 when no row is hit, and getChildAt then yields null, so
			// touchLayout stays null.
			View view = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
			if (view instanceof MenuLayout && ((MenuLayout) view).menuWidth > 0) {
				touchLayout = (MenuLayout) view;
			}
			if (openLayout != null && openLayout.getScrollX() > 0) {
				// A touch on the open menu's buttons goes through; any other touch just closes it.
				if (openLayout != touchLayout || x < openLayout.getWidth() - openLayout.getScrollX()) {
					openLayout.setOffset(0);
					openLayout = null;
					touchState = TOUCH_EATEN;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_EATEN) {
				return true;
			}
			if (touchState == TOUCH_NONE) {
				// Vertical movement is tested first, so a diagonal past the slop on both axes
				// scrolls the list.
				if (Math.abs(y - downY) > touchSlop) {
					touchState = TOUCH_Y;
				} else if (touchLayout != null && Math.abs(x - downX) > touchSlop) {
					touchState = TOUCH_X;
					startOffset = touchLayout.getScrollX();
					getParent().requestDisallowInterceptTouchEvent(true);
					// The row and the pull header drop the gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Sent through super, because passing the cancel back through this method
					// would be treated as the end of the swipe.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (touchState == TOUCH_X) {
				// A finger moving left raises the offset: start 0, down at 500, now at 380 gives
				// 120, then setOffset clamps it to 0..menuWidth.
				touchLayout.setOffset(startOffset + (int) (downX - x));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = touchState;
			touchState = TOUCH_NONE;
			if (state == TOUCH_EATEN) {
				return true;
			}
			if (state == TOUCH_X) {
				// Snaps open only past half the menu: with menuWidth 300, a release at 160 opens
				// fully, at 150 closes.
				boolean open = touchLayout.getScrollX() > touchLayout.menuWidth / 2;
				touchLayout.setOffset(open ? touchLayout.menuWidth : 0);
				openLayout = open ? touchLayout : null;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onMenuClick(MenuLayout layout, int index) {
		// No listener counts as false, so the menu closes after the click.
		boolean keep = onMenuItemClickListener != null
				&& onMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
		if (!keep) {
			layout.setOffset(0);
			if (openLayout == layout) {
				openLayout = null;
			}
		}
	}

	/** A row: the adapter's view filling the width, with the menu buttons to its right. */
	private class MenuLayout extends LinearLayout {
		View content;
		SwipeMenu menu;
		SwipeMenuCreator creator;
		/**
		 * Sum of the items' widths in px; 0 when there is no creator or no items, which turns
		 * swiping off for the row.
		 */
		int menuWidth;
		/**
		 * Position in the wrapped adapter, set on every getView and reported to the click
		 * listener.
		 */
		int position;

		MenuLayout(Context context, SwipeMenuCreator creator) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setBaselineAligned(false);
			// Kept so that getView reuses this layout only while the list still has the same
			// creator.
			this.creator = creator;
			menu = new SwipeMenu();
			if (creator != null) {
				creator.create(menu);
			}
			LinearLayout menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setText(item.getTitle());
				textView.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				textView.setBackgroundDrawable(item.getBackground());
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(MenuLayout.this, index);
					}
				});
				menuView.addView(textView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(menuView, new LinearLayout.LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			// A recycled content view may still belong to another MenuLayout, and a view can have
			// only one parent.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// The content keeps its own height but is forced to the full row width, which pushes
			// the menu past the right edge.
			int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
			content = view;
			addView(view, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		}

		void setOffset(int offset) {
			// Clamped here, so callers may pass any value.
			scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
		}

		@Override
		public boolean canScrollHorizontally(int direction) {
			// Lets a surrounding ViewPager leave the swipe to this row.
			return direction > 0 ? getScrollX() < menuWidth : getScrollX() > 0;
		}
	}

	private class MenuAdapter implements WrapperListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout layout = null;
			View oldContent = null;
			if (convertView instanceof MenuLayout) {
				layout = (MenuLayout) convertView;
				oldContent = layout.content;
				// A layout built with a different creator has the wrong buttons and is dropped,
				// but its old content is still offered to the wrapped adapter for reuse.
				if (layout.creator != menuCreator) {
					layout = null;
				}
			}
			View content = adapter.getView(position, oldContent, parent);
			if (layout == null) {
				layout = new MenuLayout(getContext(), menuCreator);
			}
			layout.setContent(content);
			layout.position = position;
			// Recycled rows can come back scrolled open, so each one is closed and no longer
			// tracked as open.
			layout.setOffset(0);
			if (openLayout == layout) {
				openLayout = null;
			}
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
