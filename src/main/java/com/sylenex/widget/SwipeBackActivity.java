/*
 * An Activity base that checks every touch in dispatchTouchEvent: while enable is set and the
 * FlingDetector reports a closing fling, the activity finishes once the event has been delivered.
 */
package com.sylenex.widget;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Base of the older detail screens: a fast fling to the right closes the screen. setEnable(false)
 * turns that off (while the emoji panel is open), setEnable(true) turns it back on. Same gesture
 * as BaseActivity2.setCanbeFilpClose.
 */
public class SwipeBackActivity extends Activity {

	private boolean enable = true;
	private final FlingDetector flingDetector = new FlingDetector();

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked before dispatch so the detector sees every event, even ones a child consumes;
		// finish comes after so the views still get the event.
		boolean close = enable && flingDetector.isCloseFling(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		if (close) {
			finish();
		}
		return handled;
	}
}
