/*
 * Mirrors the load progress on MakeFriendActivity's bar and hides the bar at 100 or more; any
 * later value below 100 shows it again.
 */
package com.sylenex.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 交友页面的加载进度：显示在进度条上，加载完后隐藏进度条。
 */
public class MakeFriendChromeClient extends WebChromeClient {

	private final MakeFriendActivity activity;

	public MakeFriendChromeClient(MakeFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		super.onProgressChanged(view, newProgress);
	}
}
