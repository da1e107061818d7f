/*
 * Shows every adapter item in one row. A data change marks the child list stale; the next
 * onMeasure rebuilds all children, and onLayout places them left to right and derives the furthest
 * scroll position. The view's own scrollX moves the row: drags scroll directly, while flings and
 * scrollTo(int) run through the Scroller stepped in computeScroll. Every scroll is clamped to
 * 0..mMaxX, taps become item clicks, and scroll-state changes go to an optional listener.
 */
package com.albetia.microdoctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.albetia.microdoctor.R;

/**
 * A list laid out from left to right. Every item of the adapter gets a child view, the items are
 * spaced by dividerWidth, and the row is moved with the view's own horizontal scroll.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter mAdapter;
	private int mDividerWidth;
	/**
	 * Largest allowed scrollX, set in each onLayout; it is 0 when the row fits.
	 */
	private int mMaxX;
	/**
	 * Set by the observer and by setAdapter, cleared by fillChildren. onMeasure rebuilds the
	 * children only while it is true.
	 */
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private OnScrollStateChangedListener mOnScrollStateChangedListener;
	private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
		setHorizontalScrollBarEnabled(false);
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mOnScrollStateChangedListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		// super.scrollTo jumps without animation, bypassing this class's one-argument scrollTo.
		super.scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convert view is passed, so every item view is created anew on each rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// Index -1 appends, and true avoids a new layout request while this view is
				// already measuring.
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Only a positive width or height is used exactly. WRAP_CONTENT and MATCH_PARENT are
			// negative constants, so such children are measured unconstrained.
			int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact spec gives the requested height. Otherwise the height is the tallest child plus
		// vertical padding, capped by an AT_MOST limit; the width always takes the spec size.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
		if (getChildCount() > 0) {
			left -= mDividerWidth;
		}
		// Example: three 100px children, dividerWidth 10, no padding and a view 250px wide. left
		// ends at 320 after the last divider is removed, so mMaxX is 70.
		mMaxX = Math.max(0, left + getPaddingRight() - (r - l));
		// Pulls the row back when the content has shrunk below the current scroll position.
		if (getScrollX() > mMaxX) {
			super.scrollTo(mMaxX, 0);
		}
	}

	/** Scrolls smoothly to the given horizontal offset. */
	public void scrollTo(int x) {
		// After clamping, the state goes to FLING; computeScroll moves the row each frame and sets
		// IDLE when the Scroller ends.
		x = Math.max(0, Math.min(x, mMaxX));
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
		postInvalidateOnAnimation();
	}

	/** The adapter index of the left-most item on screen. */
	public int getLeftOffset() {
		// Works in content coordinates: the first child whose right edge lies beyond the left
		// padding of the visible area is the left-most one shown. An empty list gives 0.
		int x = getScrollX() + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > x) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Clamped again in case mMaxX changed after the animation started.
			super.scrollTo(Math.max(0, Math.min(mScroller.getCurrX(), mMaxX)), 0);
			postInvalidateOnAnimation();
		} else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollStateChangedListener != null) {
				mOnScrollStateChangedListener.onScrollStateChanged(state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Item views get no touch events: taps and drags are handled here.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGesture.onTouchEvent(event);
		int action = event.getAction();
		// Once a fling has started the Scroller is running, so the IDLE report is left to
		// computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		return handled || action == MotionEvent.ACTION_UP;
	}

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running fling when the finger goes down. Returning true makes
			// GestureDetector deliver the rest of the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Keeps the parent from taking over the gesture once a drag starts.
			getParent().requestDisallowInterceptTouchEvent(true);
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
			// distanceX is positive when the finger moves left, so adding it moves the content
			// with the finger.
			HorizontalListView.super.scrollTo(Math.max(0, Math.min(getScrollX() + (int) distanceX, mMaxX)), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe has a negative velocityX but must
			// increase scrollX. The fling is bounded to 0..mMaxX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
			postInvalidateOnAnimation();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Adding scrollX turns the touch point into the content coordinates the children are
			// laid out in. A child's index is also its adapter position.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};
}
