/*
 * Keeps the down position and a VelocityTracker between calls, so one instance must see every
 * event of a gesture in order. DOWN starts tracking, MOVE adds samples, and UP decides and
 * releases the tracker. Only the call for UP can return true.
 */
package com.sylenex.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Tells a fast fling to the right, which closes a screen (BaseActivity2.setCanbeFilpClose,
 * SwipeBackActivity.setEnable): fed every touch event, it answers true on the ACTION_UP that ends one.
 */
public class FlingDetector {

	/** Least horizontal speed of the fling, in px/s. */
	private static final int XSPEED_MIN = 200;
	/** Least horizontal distance of the fling, in px. */
	private static final int XDISTANCE_MIN = 150;

	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;

	public boolean isCloseFling(MotionEvent ev) {
		boolean close = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			// A new DOWN that arrives without a UP before it leaves a tracker behind, so that
			// tracker is recycled before a new one is obtained.
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (velocityTracker != null) {
				velocityTracker.addMovement(ev);
				// Units of 1000 give pixels per second, matching XSPEED_MIN.
				velocityTracker.computeCurrentVelocity(1000);
				float distanceX = ev.getRawX() - downX;
				float distanceY = Math.abs(ev.getRawY() - downY);
				// Rightward moves only. Example: from x 100 to 300 with 40 px of vertical drift at
				// 800 px/s passes (200 > 150, 200 > 40, 800 > 200); a leftward move gives a
				// negative distance and fails.
				close = distanceX > XDISTANCE_MIN && distanceX > distanceY
						&& velocityTracker.getXVelocity() > XSPEED_MIN;
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		default:
			break;
		}
		return close;
	}
}
