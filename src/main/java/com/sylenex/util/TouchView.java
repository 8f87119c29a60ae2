/*
 * Drives zoom and pan of the picture by feeding every touch to a ScaleGestureDetector and a
 * GestureDetector, and both of them end in zoomBy or resetZoom. The scale field is the only zoom
 * state: above 1 the view draws through zoomMatrix in MATRIX scale type, and at 1 it goes back to
 * the scale type it had before zooming. The same field decides whether drags pan the picture and
 * whether a parent pager may take horizontal swipes.
 */
package com.sylenex.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that zooms: pinch to scale (1x to 3x), double tap to switch between 1x and 2x, drag to
 * move a zoomed picture, single tap to call the photo-tap listener.
 */
public class TouchView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnPhotoTapListener {
		void onPhotoTap();
	}

	private OnPhotoTapListener photoTapListener;
	/**
	 * The scale type in use before the first zoom, restored by resetZoom; it stays null until a
	 * zoom replaces a scale type other than MATRIX.
	 */
	private ScaleType fitScaleType;
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * Current zoom relative to the fitted picture; zoomBy keeps it within 1 to MAX_SCALE.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchView(Context context) {
		super(context);
		init(context);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					photoTapListener.onPhotoTap();
				} else {
					// Without a photo listener, the tap falls back to the view's normal click
					// handling.
					performClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Example: at 1x a double tap zooms to 2x around the tap point; at any zoom above
				// 1x, including 1.5x from a pinch, it resets.
				if (scale > 1f) {
					resetZoom();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					// Scroll distances are the old position minus the new one, so they are negated
					// to move the picture with the finger.
					zoomMatrix.postTranslate(-dx, -dy);
					setImageMatrix(zoomMatrix);
					return true;
				}
				return false;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamps the new total scale, then applies only the ratio. Example: scale 2.5 with factor
		// 1.5 gives 3.75, which is clamped to 3, so step = 3 / 2.5 = 1.2. A result at or below 1
		// resets instead.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (target == 1f) {
			resetZoom();
			return;
		}
		// On the first zoom step, the matrix the fitted scale type produced is copied so zooming
		// starts from the picture as shown; switching to MATRIX is what makes setImageMatrix take
		// effect.
		if (scale == 1f) {
			zoomMatrix.set(getImageMatrix());
			if (getScaleType() != ScaleType.MATRIX) {
				fitScaleType = getScaleType();
				setScaleType(ScaleType.MATRIX);
			}
		}
		float step = target / scale;
		scale = target;
		zoomMatrix.postScale(step, step, focusX, focusY);
		setImageMatrix(zoomMatrix);
	}

	private void resetZoom() {
		scale = 1f;
		if (fitScaleType != null) {
			// Restoring the old scale type makes the ImageView compute its own fitted matrix
			// again, dropping the pan and zoom held in zoomMatrix.
			setScaleType(fitScaleType);
		} else {
			zoomMatrix.reset();
			setImageMatrix(zoomMatrix);
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// a zoomed picture keeps horizontal drags, so the pager does not turn the page
		return scale > 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always claims the event so both detectors see the whole gesture, from down through up.
		return true;
	}
}
