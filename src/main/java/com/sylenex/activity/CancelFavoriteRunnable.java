/*
 * Calls setFavState('N') in the loaded page through a javascript: URL. The window.setFavState test
 * skips pages that lack the function, and a null webView skips the call.
 */
package com.sylenex.activity;

/**
 * The theme left the favourites (request 2015): the page shows the new state where it has a
 * favourite mark (the "more" menu reads the screen's favorited flag itself).
 */
public class CancelFavoriteRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;

	public CancelFavoriteRunnable(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl("javascript:if(window.setFavState){setFavState('N')}");
		}
	}
}
