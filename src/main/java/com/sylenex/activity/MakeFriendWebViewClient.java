/*
 * Routes each navigation by MakeFriendActivity.isListPageUrl and shows the progress bar from the
 * start of a page load until the page finishes.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 交友页面的跳转：交友列表页（含性别、在线的筛选）在本页打开，其余页面（如某人的资料）
 * 在新的网页界面中打开。
 */
public class MakeFriendWebViewClient extends WebViewClient {

	private final MakeFriendActivity activity;

	public MakeFriendWebViewClient(MakeFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// When isListPageUrl is true, the URL opens in a new CommonWebViewActivity through the
		// "webUrl" extra and this view stays where it is; otherwise the URL loads in place.
		if (activity.isListPageUrl(url)) {
			Intent intent = new Intent(activity, CommonWebViewActivity.class);
			intent.putExtra("webUrl", url);
			activity.startActivity(intent);
		} else {
			view.loadUrl(url);
		}
		// true in both branches, because the URL has already been handled here.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}
}
