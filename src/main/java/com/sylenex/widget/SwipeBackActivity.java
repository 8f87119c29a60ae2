package com.sylenex.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Base of the older detail screens: a fast fling to the right closes the screen. setEnable(false)
 * turns that off (while the emoji panel is open), setEnable(true) turns it back on. Same gesture
 * as BaseActivity2.setCanbeFilpClose.
 */
public class SwipeBackActivity extends Activity {

	/** Least horizontal speed of the fling, in px/s. */
	private static final int XSPEED_MIN = 200;
	/** Least horizontal distance of the fling, in px. */
	private static final int XDISTANCE_MIN = 150;

	private boolean enable = true;
	private float downX;
	private float downY;
	private VelocityTracker velocityTracker;

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean close = false;
		if (enable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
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
					velocityTracker.computeCurrentVelocity(1000);
					float distanceX = ev.getRawX() - downX;
					float distanceY = Math.abs(ev.getRawY() - downY);
					close = distanceX > XDISTANCE_MIN && distanceX > distanceY
							&& velocityTracker.getXVelocity() > XSPEED_MIN;
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			default:
				break;
			}
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (close) {
			finish();
		}
		return handled;
	}
}
