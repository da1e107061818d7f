/*
 * Makes an ImageView zoomable by drawing it with the product of two matrices: baseMatrix fits and
 * centres the drawable in the view, and suppMatrix holds the user's scale and pan on top of that.
 * Gesture callbacks change only suppMatrix, through zoom or postTranslate, and then call apply.
 * apply clamps the result to the view bounds and hands it to the view. onTouch also decides, for
 * each touch, whether the parent may take over the gesture. update must run whenever the drawable
 * or the view size changes; otherwise baseMatrix stays stale.
 */
package com.albetia.utils.view.scaleimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch, double-tap and drag zoom for an ImageView. The image is fitted to the view, zoomed up to
 * MAX_SCALE times and kept inside the view; a drag that reaches the image edge is left to the
 * parent (a ViewPager pages on).
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * A scale of 1 here means the fitted size, so the scale limits and the double-tap check are
	 * relative to the fitted image, not to the drawable's pixels.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Output of apply: base, then supp, then the clamp translation. It is rebuilt on every call.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so no array is allocated per call.
	 */
	private final float[] values = new float[9];
	private final RectF rect = new RectF();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener onViewTapListener;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		// With the MATRIX scale type the view draws with the matrix passed to setImageMatrix; with
		// other scale types that matrix is ignored.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Replaces any touch listener already set on the view.
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, and zoom clamps the
				// accumulated result.
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onViewTapListener != null) {
					onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 threshold tolerates float drift after zooming back to the fitted size.
				// At or below it, a double tap zooms to 2x at the tap point; above it, the tap
				// resets to the fitted image.
				if (getScale() > 1.01f) {
					suppMatrix.reset();
					apply();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the previous position minus the current one, so they are
				// negated to move the image with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				// apply returns true when it had to correct the horizontal position, for example
				// when the pan ran into an edge. The parent may then take the rest of the drag,
				// unless a pinch is running.
				if (apply() && !scaleDetector.isInProgress()) {
					allowParentIntercept(true);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	/** Fits a new image or a new view size, and resets the zoom. */
	public void update() {
		Drawable d = imageView.getDrawable();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		// Nothing can be fitted until the view is laid out and the drawable reports a size. In
		// that case the matrices are left untouched, and a later call, such as the one from
		// onSizeChanged, does the fit.
		if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio: a 1000x500 drawable in a 400x400 view is scaled by 0.4 to
		// 400x200 and moved 100 px down.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		// Resetting suppMatrix drops any earlier zoom, so a new image or size always starts
		// fitted.
		suppMatrix.reset();
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false when there is no drawable leaves the event to the view's own handling.
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// At fitted scale the parent may intercept from the first event, so a pager can page.
			// When zoomed in, interception is blocked until a drag reaches an edge.
			allowParentIntercept(getScale() <= 1.01f);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger starts a pinch, and the parent must not take it.
			allowParentIntercept(false);
		}
		// Both detectors see every event. The scale detector goes first, so isInProgress is
		// already current when onScroll checks it.
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	private void allowParentIntercept(boolean allow) {
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			// The flag is inverted: allowing interception means not disallowing it.
			parent.requestDisallowInterceptTouchEvent(!allow);
		}
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// Only the x scale is read. zoom always scales x and y by the same ratio, and translations
		// leave the scale alone, so this value stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The target is clamped to the range 1 to MAX_SCALE. At scale 2.5, a factor of 1.5 asks
		// for 3.75 and gets 3, so the ratio applied is 1.2.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		// Scaling by the ratio about the focus point keeps that point under the fingers. At a
		// limit the ratio is 1, and the matrix does not change.
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	/** Keeps the image inside the view and shows it; returns true if a horizontal move was stopped at an edge. */
	private boolean apply() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return false;
		}
		// The full matrix is rebuilt on every call: first the fit, then the user's change.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Mapping the drawable's own bounds shows where it would appear in the view.
		drawMatrix.mapRect(rect);
		float dx = fit(rect.left, rect.right, imageView.getWidth());
		float dy = fit(rect.top, rect.bottom, imageView.getHeight());
		// The correction is also stored in suppMatrix, so the clamp persists and the next gesture
		// starts from the bounded position.
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(drawMatrix);
		// Only the horizontal correction is reported, because a paging parent moves sideways.
		return dx != 0;
	}

	private static float fit(float start, float end, int size) {
		// When the image is no larger than the view on this axis, it is centred. Width 200 in a
		// 400 view, starting at -50, gives (400-200)/2+50 = 150, which moves it to 100..300.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
