/*
 * Tells the loaded theme page to show the favourite state by calling its setFavState('Y') from
 * Java.
 */
package com.sylenex.activity;

/**
 * The theme went into the favourites (request 2015): the page shows the new state where it has a
 * favourite mark (the "more" menu reads the screen's favorited flag itself).
 */
public class FavoriteRunnable implements Runnable {

	private final ThemeDetailWebActivity activity;

	public FavoriteRunnable(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			// The window.setFavState test makes pages without that function skip the call instead
			// of raising a script error. Nothing runs while webView is null.
			activity.webView.loadUrl("javascript:if(window.setFavState){setFavState('Y')}");
		}
	}
}
