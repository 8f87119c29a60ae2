/*
 * Runs setPraiseState('N') in the loaded page through a javascript: URL and skips the call while
 * webView is null. The page must define that function.
 */
package com.sylenex.activity;

/**
 * The praise was taken back (request 2014): the page shows the theme as not praised.
 */
public class CancelPraiseRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;

	public CancelPraiseRunnable(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:setPraiseState('N')");
		}
	}
}
