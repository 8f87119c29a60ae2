/*
 * On each finger lift, checks whether the scroll view has reached the bottom of its single child;
 * if it has and more replies exist, the next page of the post list is requested.
 */
package com.sylenex.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The web theme screen's scroll view was let go at its bottom: load the next page of replies.
 */
public class TouchListener implements View.OnTouchListener {

	private final ThemeDetailWebActivity activity;

	public TouchListener(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !activity.noMoreData) {
			ScrollView scrollView = (ScrollView) v;
			View content = scrollView.getChildAt(0);
			// With a 1000-pixel view scrolled to 2000 over a 3000-pixel child, 2000 + 1000 reaches
			// 3000, so the bottom counts as reached.
			if (content != null && scrollView.getScrollY() + scrollView.getHeight() >= content.getMeasuredHeight()) {
				activity.requestPostList(true);
			}
		}
		// Returning false leaves the touch unconsumed, so the scroll view still scrolls and
		// flings.
		return false;
	}
}
