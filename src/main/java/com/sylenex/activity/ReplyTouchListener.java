/*
 * On a touch-down in the reply box, hides the bottom panel and resets the emoji state while still
 * letting the box handle the touch.
 */
package com.sylenex.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the reply box brings the keyboard back: the emoji and picture panels close.
 */
public class ReplyTouchListener implements View.OnTouchListener {

	private final ThemeDetailActivity activity;

	public ReplyTouchListener(ThemeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && activity.bottomPanel != null) {
			activity.bottomPanel.setVisibility(View.GONE);
			// Passes a null button and false, so the emoji toggle is treated as unchecked.
			activity.onCheckedChanged(null, false);
		}
		// Returning false lets the box still receive the touch, so it gets focus as usual.
		return false;
	}
}
