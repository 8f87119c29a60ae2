/*
 * Shows the user agreement, a bundled HTML page from the app's assets, in a WebView. The right
 * title icon reloads it, and links tapped inside the page open in the same view.
 */
package com.sylenex.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylenex.R;

/**
 * 
 * @类描述：协议
 */
public class ProtocalWebViewActivity extends BaseActivity2
{
	private WebView webView;

	/**
	 * 标题
	 */
	private void initTitle()
	{
		this.initTitleView(this, R.mipmap.title_back, "生活范用户协议", R.mipmap.icon_title_right);
		initTitleBack(this);
		this.getRightIv(this).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				webView.reload();
			}
		});
	}

	/**
	 * webview
	 */
	@TargetApi(11)
	private void initWebView()
	{
		webView = (WebView) findViewById(R.id.wv_invoke);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		// No HTTP cache and no app cache, so each load reads the page again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheMaxSize(1024 * 1024);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(true);
		// Adds a client tag to the default user agent string.
		settings.setUserAgentString(settings.getUserAgentString() + "/ wft/android/client");
		settings.setJavaScriptEnabled(true);

	}

	/**
	 * 初始化webview
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocal_webview);
		this.initTitle();
		this.initWebView();
		// 设置web页面中点击链接显示到当前webview界面
		webView.setWebViewClient(new WebViewClient()
		{
			// show the web page in webview but not in web browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true after loading keeps every followed link inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl("file:///android_asset/themewebresource/agreement.html");
	}

	/**
	 * No server requests are made here, so results are ignored.
	 */
	@Override
	public void onDataAcquiredSuccess(int requestId, int code, String message, String data)
	{
	}
}
