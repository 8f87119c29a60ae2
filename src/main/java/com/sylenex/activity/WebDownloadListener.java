/*
 * Hands any download the page starts to another app through a view intent for its URL; the user
 * agent, disposition, type and length are not used.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页里的下载交给浏览器等其他应用
 */
public class WebDownloadListener implements DownloadListener {

    private final CommonWebViewActivity activity;

    public WebDownloadListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // startActivity throws when no installed app handles the URL. That is caught here and
        // shown as a toast instead of ending the screen.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            activity.showToast("没有可以下载的应用");
        }
    }
}
