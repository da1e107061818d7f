/*
 * ListView with an A to Z and # strip drawn over its right edge. A touch that starts on the strip
 * is handled here: the finger's height picks a letter, the list jumps to the adapter section equal
 * to that letter, and the letter is drawn large in the centre. The letter disappears when the
 * finger lifts. Touches that start elsewhere go to the list as usual.
 */
package com.albetia.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an A-Z strip on the right edge. Touching a letter jumps to its section in the
 * adapter's SectionIndexer and shows the letter large in the middle of the list.
 */
public class HHIndexListView extends ListView {
	/**
	 * These are 27 cells of equal height, with # last.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private SectionIndexer indexer;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float stripWidth;
	private String touchLetter;

	public HHIndexListView(Context context) {
		this(context, null);
	}

	public HHIndexListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public HHIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The strip is 24 dp wide, whatever the screen density.
		stripWidth = 24 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Without a SectionIndexer the strip still draws and shows letters, but never scrolls the
		// list.
		indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A 540 px tall list gives 20 px cells, so letter i has its baseline at 20 × (i + 0.8),
		// near the bottom of its cell.
		float cellHeight = (float) getHeight() / LETTERS.length();
		float x = getWidth() - stripWidth / 2;
		paint.setColor(Color.GRAY);
		// The letters are 70% of the smaller of the cell height and the strip width, so they fit
		// both ways.
		paint.setTextSize(Math.min(cellHeight, stripWidth) * 0.7f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), x, cellHeight * (i + 0.8f), paint);
		}
		if (touchLetter != null) {
			// The overlay is a translucent square 120 dp on a side, centred on the list.
			float size = 60 * getResources().getDisplayMetrics().density;
			paint.setColor(0x99000000);
			canvas.drawRect(getWidth() / 2f - size, getHeight() / 2f - size, getWidth() / 2f + size,
					getHeight() / 2f + size, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(size);
			canvas.drawText(touchLetter, getWidth() / 2f, getHeight() / 2f + size / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down outside the strip goes to the list and leaves touchLetter null.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < getWidth() - stripWidth) {
			return super.onTouchEvent(ev);
		}
		// Because touchLetter is null, the moves and up that follow a down outside the strip also
		// go to the list.
		if (touchLetter == null && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// At y = 270 in a 540 px list, 270 × 27 / 540 = 13, which is N.
			int i = (int) (ev.getY() * LETTERS.length() / getHeight());
			// This clamp keeps a finger dragged above or below the list on A or #.
			i = Math.max(0, Math.min(i, LETTERS.length() - 1));
			touchLetter = LETTERS.substring(i, i + 1);
			jumpTo(touchLetter);
			break;
		default:
			// Up, cancel and any other action clear the letter, which removes the overlay on the
			// next draw.
			touchLetter = null;
			break;
		}
		invalidate();
		return true;
	}

	private void jumpTo(String letter) {
		if (indexer == null) {
			return;
		}
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// A section matches only if it equals this one-letter String, so sections of another
			// type never match.
			if (letter.equals(sections[i])) {
				// Header views are counted ahead of the adapter's positions, so they are added
				// back in.
				setSelection(getHeaderViewsCount() + indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
