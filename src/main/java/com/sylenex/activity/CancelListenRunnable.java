/*
 * Runs setFollowState('N') in the page through a javascript: URL. It does nothing while webView is
 * null, and unlike the favourite case it doesn't check that the function exists.
 */
package com.sylenex.activity;

/**
 * The author is no longer followed (request 2013): the page shows "+关注".
 */
public class CancelListenRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;

	public CancelListenRunnable(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:setFollowState('N')");
		}
	}
}
