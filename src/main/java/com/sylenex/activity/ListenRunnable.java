/*
 * Calls the page's setFollowState('Y') so the loaded theme page shows the author as followed;
 * nothing runs while webView is null.
 */
package com.sylenex.activity;

/**
 * The author is now followed (request 2013): the page shows "已关注".
 */
public class ListenRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;

	public ListenRunnable(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:setFollowState('Y')");
		}
	}
}
