/*
 * Routes link clicks by host and writes page state straight into the fields of the owning
 * CommonWebViewActivity. Each finished load updates the activity's current URL, sets its first URL
 * once and asks the page for share content. A load error swaps the web view for the activity's
 * error layout.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.lib.util.Logger;

/**
 * 同一网站的链接在当前WebView打开，其他网站的链接交给浏览器；记下首个和当前页面的地址（返回键据此后退或关闭），
 * 页面加载完后请网页提供分享内容（get_shf_share，网页回调androidjs.getShareContent）。
 */
public class CommonWebViewClient extends WebViewClient {

    private final CommonWebViewActivity activity;

    public CommonWebViewClient(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the hosts are compared, so a different scheme, port or path on the same host still
        // loads here; TextUtils.equals also counts two null hosts as equal.
        if (!TextUtils.equals(Uri.parse(activity.getIntent().getStringExtra("webUrl")).getHost(), Uri.parse(url).getHost())) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        view.loadUrl(url);
        // The URL has already been loaded by hand, so true stops the WebView from loading it a
        // second time.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.e(activity.logTag, "onPageFinished " + url);
        activity.currentUrl = url;
        // firstLoad is cleared only here, so firstUrl keeps the first page that finished and later
        // loads change only currentUrl.
        if (activity.firstLoad) {
            activity.firstUrl = url;
            activity.firstLoad = false;
        }
        activity.progressBar.setVisibility(View.GONE);
        view.loadUrl("javascript:get_shf_share()");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.e(activity.logTag, "onReceivedError " + errorCode + " " + failingUrl);
        activity.progressBar.setVisibility(View.GONE);
        activity.webView.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.VISIBLE);
    }
}
