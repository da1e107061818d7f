/*
 * Scrolls its own content vertically by the header height so a tab strip can stick to the top, and
 * shares each drag with the list inside the current pager page. onMeasure sizes the pager so that
 * strip plus pager exactly fill the layout above the depend view, which leaves a scroll range of
 * exactly the header height. onInterceptTouchEvent decides who owns a drag, onTouchEvent turns
 * moves into scrollBy and releases into an OverScroller fling, and computeScroll replays that
 * fling frame by frame. Every scroll goes through scrollTo, which clamps it to the range and
 * updates isTopHidden, the flag the intercept check reads.
 */
package com.albetia.microdoctor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.albetia.microdoctor.R;

/**
 * Vertical layout of a header (id_stickynavlayout_topview), a tab strip
 * (id_stickynavlayout_indicator) and a ViewPager (id_stickynavlayout_viewpager). A drag first
 * scrolls the header away until the strip sticks to the top; after that drags go to the list in
 * the current page (id_stickynavlayout_innerscrollview), and the header comes back once that list
 * is at its top. The pager is as tall as the layout minus the strip and the depend view (a bar
 * drawn over the bottom of this layout).
 */
public class StickyNavLayout extends LinearLayout {
	private View mTop;
	private View mNav;
	private ViewPager mViewPager;
	private View mDependView;
	/**
	 * Height reserved below the pager at the last measure; the layout listener compares it with
	 * the live height to know when to remeasure.
	 */
	private int mDependHeight;
	/**
	 * Upper bound of the scroll range: scrollY 0 shows the whole header, scrollY equal to this
	 * hides it.
	 */
	private int mTopViewHeight;
	/**
	 * True only while scrollY equals mTopViewHeight; rewritten after every scrollTo.
	 */
	private boolean isTopHidden = false;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMaximumVelocity, mMinimumVelocity;
	/**
	 * Y of the last event used, so each move scrolls by the distance since the previous one rather
	 * than since the down.
	 */
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = findViewById(R.id.id_stickynavlayout_topview);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = findViewById(R.id.id_stickynavlayout_viewpager);
	}

	/**
	 * The given view covers the bottom of this layout, so its height is kept free below the pager.
	 * Its height is 0 while it is GONE.
	 */
	public void setDependView(View view) {
		mDependView = view;
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (getDependHeight() != mDependHeight) {
					// Fires when the depend view is shown, hidden or resized after this layout was
					// measured.
					requestLayout();
				}
			}
		});
		requestLayout();
	}

	private int getDependHeight() {
		if (mDependView == null || mDependView.getVisibility() == View.GONE) {
			return 0;
		}
		return mDependView.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header and the strip keep their full heights even when the header is taller than
		// this layout.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChild(mTop, widthMeasureSpec, unspecified);
		measureChild(mNav, widthMeasureSpec, unspecified);
		mDependHeight = getDependHeight();
		// A visible depend view that has not been laid out yet reports height 0, so it is measured
		// here to get its real height before the pager is sized.
		if (mDependHeight == 0 && mDependView != null && mDependView.getVisibility() != View.GONE) {
			mDependView.measure(widthMeasureSpec, unspecified);
			mDependHeight = mDependView.getMeasuredHeight();
		}
		// Example: layout 1920, strip 120, depend view 150 gives a 1650 pager; header plus strip
		// plus pager then overflows the visible 1770 by exactly the header height.
		int height = getMeasuredHeight() - mNav.getMeasuredHeight() - mDependHeight;
		mViewPager.measure(MeasureSpec.makeMeasureSpec(mViewPager.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
		mTopViewHeight = mTop.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the scroll inside the range when the header height changes.
		scrollTo(0, getScrollY());
	}

	/** The scrolling view of the pager's current page, or the page itself. */
	private View getInnerScrollView() {
		int scrollX = mViewPager.getScrollX();
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View page = mViewPager.getChildAt(i);
			// Picks the page under the pager's current scroll: with pages 1080 wide at 0, 1080 and
			// 2160 and scrollX 1080, the second one.
			if (page.getLeft() <= scrollX && scrollX < page.getRight()) {
				View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
				return inner != null ? inner : page;
			}
		}
		return null;
	}

	private boolean isInnerAtTop() {
		View inner = getInnerScrollView();
		// No page found counts as at top, so the header can still be pulled back.
		return inner == null || !inner.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (Math.abs(dy) > mTouchSlop) {
				// The header is still visible, or the page is at its top and the drag goes down.
				if (!isTopHidden || (dy > 0 && isInnerAtTop())) {
					mDragging = true;
					initVelocityTracker();
					mVelocityTracker.addMovement(ev);
					// Resets the anchor so onTouchEvent does not also scroll by the slop distance
					// already travelled.
					mLastY = y;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mDragging = false;
			recycleVelocityTracker();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		initVelocityTracker();
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			// Returning true claims the gesture when no child took the down, so the later moves
			// reach this method.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving up gives negative dy and a growing scrollY: from 800 to 760
				// scrolls the content 40 pixels up.
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			recycleVelocityTracker();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_UP:
			mDragging = false;
			// Velocity in pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(velocityY) > mMinimumVelocity) {
				// Negated because an upward finger velocity is negative while the scroll must
				// increase.
				fling(-velocityY);
			}
			recycleVelocityTracker();
			break;
		}
		return super.onTouchEvent(event);
	}

	private void fling(int velocityY) {
		// Bounds 0 and mTopViewHeight make the fling stop where the header is fully shown or fully
		// hidden.
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		if (y < 0) {
			y = 0;
		}
		if (y > mTopViewHeight) {
			y = mTopViewHeight;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		// Recomputed even when the position did not change, so onLayout's call refreshes the flag
		// after the header height changes.
		isTopHidden = getScrollY() == mTopViewHeight;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Requests another frame so computeScroll runs again until the scroller reports the
			// fling finished.
			invalidate();
		}
	}

	private void initVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
