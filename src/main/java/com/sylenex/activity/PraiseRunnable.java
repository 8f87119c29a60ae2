/*
 * Calls the page's setPraiseState function with "Y" in the web theme screen's web view.
 */
package com.sylenex.activity;

/**
 * The theme was praised (request 2014): the page shows it as praised.
 */
public class PraiseRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;

	public PraiseRunnable(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Does nothing once the web view is gone.
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:setPraiseState('Y')");
		}
	}
}
