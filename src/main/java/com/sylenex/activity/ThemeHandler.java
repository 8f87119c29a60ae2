/*
 * Built on the main looper so that handleMessage may call into the WebView, which must be used
 * from the UI thread. Message 1 acts only once the activity has set noMoreData and its WebView
 * still exists.
 */
package com.sylenex.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The web theme screen's handler. Message 1 comes a second after each page of replies went into
 * the page: when that was the last page, the page's "加载更多" becomes "没有更多了".
 */
public class ThemeHandler extends Handler {

	private final ThemeDetailWebActivity activity;

	public ThemeHandler(ThemeDetailWebActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && activity.noMoreData && activity.webView != null) {
			activity.webView.loadUrl("javascript:setMoreStateToEnd()");
		}
	}
}
