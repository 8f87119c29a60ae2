/*
 * Two modes; DISABLED only stops the touch gesture in RefreshController.onTouchEvent.
 */
package com.sylenex.widget.pullrefresh;

/**
 * Whether pulling down from the top refreshes. setRefreshing() works in either mode.
 */
public enum PullToRefreshMode {
	PULL_FROM_START,
	DISABLED
}
