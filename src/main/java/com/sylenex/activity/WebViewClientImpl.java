/*
 * Tracks page loading for the web theme screen through canRefresh, which is false from the start
 * of a load until it finishes or fails. When the local asset page finishes, reply paging is reset
 * and the first page is requested. Clicked http and https links open in CommonWebViewActivity
 * under the webUrl extra instead of navigating this view.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web theme screen's page loading: once the theme page (a local file) is ready, the theme and
 * its first replies are requested and written into it. Links to web pages open in the app's web
 * screen. The refresh button works only while no page is loading.
 */
public class WebViewClientImpl extends WebViewClient {

	private final ThemeDetailWebActivity activity;

	public WebViewClientImpl(ThemeDetailWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.canRefresh = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.canRefresh = true;
		// Only pages under the app's asset folder start the reply request. noMoreData is cleared
		// first so paging starts over after a reload.
		if (url != null && url.startsWith("file:///android_asset/")) {
			activity.noMoreData = false;
			activity.requestPostList(false);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// A failed load would otherwise leave canRefresh false and the refresh button unusable.
		activity.canRefresh = true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			Intent intent = new Intent(activity, CommonWebViewActivity.class);
			intent.putExtra("webUrl", url);
			activity.startActivity(intent);
			// Returning true tells the WebView the URL was handled, so it stays on the theme page;
			// other schemes return false and the WebView loads them itself.
			return true;
		}
		return false;
	}
}
