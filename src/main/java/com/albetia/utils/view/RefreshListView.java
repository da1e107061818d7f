/*
 * Drives a pull-to-refresh header through four states. The header starts hidden by negative top
 * padding. While the list is at the top, a downward drag shows it by half the finger distance:
 * PULL, then RELEASE once the header is fully out. Lifting in RELEASE moves to REFRESHING, pins
 * the header and calls the listener. onRefreshComplete goes back to DONE. atTop depends on the
 * caller passing the scroll position to setFirstVisibleItem.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.microdoctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header as its first header view. Pulling down at the top past
 * the header height and releasing calls OnRefreshListener.onRefresh; onRefreshComplete hides the
 * header again.
 */
public class RefreshListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private View loadingView;
	private TextView titleTextView;
	private TextView timeTextView;
	private int headerHeight;
	private int state = DONE;
	/**
	 * This is set from outside, usually by a scroll listener, and atTop needs both it and
	 * getFirstVisiblePosition to be 0.
	 */
	private int firstVisibleItem;
	/**
	 * -1 means no start point yet, and pulling waits for the list to be at the top.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headerView = View.inflate(context, R.layout.include_pull_to_refreshing_header, null);
		loadingView = headerView.findViewById(R.id.refreshing_header_iv_loading);
		titleTextView = headerView.findViewById(R.id.refreshing_header_htv_title);
		timeTextView = headerView.findViewById(R.id.refreshing_header_htv_time);
		// measure(0, 0) passes UNSPECIFIED specs, so this is the header's natural height.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// Top padding of minus the height pushes the whole header above the list.
		setHeaderTop(-headerHeight);
		addHeaderView(headerView, null, true);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setFirstVisibleItem(int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}

	public void onRefreshComplete() {
		// A call while already idle changes nothing, not even the time.
		if (state == DONE) {
			return;
		}
		if (state == REFRESHING) {
			// The last-refresh time is updated only after a refresh that really ran, not after a
			// pull that was cut short.
			String time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
			timeTextView.setText(getContext().getString(R.string.last_refresh, time));
			timeTextView.setVisibility(View.VISIBLE);
		}
		setState(DONE);
	}

	public void onManualRefresh() {
		// Shows the header and scrolls to the top before the listener runs, as if the user had
		// pulled.
		setState(REFRESHING);
		setSelection(0);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Without a listener, or while refreshing, moves go straight to the list.
			if (state == REFRESHING || onRefreshListener == null) {
				break;
			}
			// If the drag began below the top, the start point is taken when the list reaches the
			// top, so the pull is measured from there.
			if (startY < 0) {
				startY = atTop() ? ev.getY() : -1;
				break;
			}
			// The header follows half the finger: a 200 px drag with a 100 px header gives 100,
			// which is RELEASE with the header at padding 0.
			int distance = (int) ((ev.getY() - startY) / 2);
			if (distance > 0 && atTop()) {
				setState(distance >= headerHeight ? RELEASE : PULL);
				setHeaderTop(distance - headerHeight);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			} else if (state != DONE) {
				// Dragging back above the start point, or leaving the top, hides the header again.
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The start point is cleared on every up or cancel, so the next gesture measures from
			// its own down.
			startY = -1;
			if (state == RELEASE || state == PULL) {
				// the pull is not a tap on the row under the finger
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (state == RELEASE) {
					setState(REFRESHING);
					// The listener is non-null here, since PULL and RELEASE are only reached from
					// a move that checked it.
					onRefreshListener.onRefresh();
				} else {
					setState(DONE);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return firstVisibleItem == 0 && getFirstVisiblePosition() == 0;
	}

	private void setHeaderTop(int top) {
		// Padding is used in place of a layout offset, so the header's visible part grows and
		// shrinks with the drag.
		headerView.setPadding(0, top, 0, 0);
	}

	/**
	 * Only DONE and REFRESHING move the header; in PULL and RELEASE the move handler places it.
	 */
	private void setState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			loadingView.setVisibility(View.GONE);
			titleTextView.setText(R.string.pull_refresh);
			setHeaderTop(-headerHeight);
			break;
		case PULL:
			titleTextView.setText(R.string.pull_refresh);
			break;
		case RELEASE:
			titleTextView.setText(R.string.realse_refresh);
			break;
		case REFRESHING:
			loadingView.setVisibility(View.VISIBLE);
			titleTextView.setText(R.string.refresh_ing);
			setHeaderTop(0);
			break;
		}
	}
}
