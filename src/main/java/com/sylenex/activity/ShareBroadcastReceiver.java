/*
 * Receives page broadcasts for the common web view screen. Depending on the action, it either
 * loads a new url in the web view or stores share details and shows the share icon.
 */
package com.sylenex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.common.lib.util.StringUtils;
import com.sylenex.data.bean.ShareInfo;
import com.sylenex.util.ActionConstants;

/**
 * 网页发来的广播：WEB_PAGE_ACTION在当前WebView打开url，WEB_SHARE_ACTION保存分享内容并显示分享按钮
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    private final CommonWebViewActivity activity;

    public ShareBroadcastReceiver(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the web view is null are ignored.
        if (activity.webView == null) {
            return;
        }
        if (ActionConstants.WEB_PAGE_ACTION.equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            // An empty or missing url leaves the current page.
            if (!StringUtils.isEmpty(url)) {
                activity.webView.loadUrl(url);
            }
        } else if (ActionConstants.WEB_SHARE_ACTION.equals(intent.getAction())) {
            // Each share broadcast replaces the previous share info whole; missing extras become
            // null fields.
            ShareInfo info = new ShareInfo();
            info.setTitle(intent.getStringExtra("title"));
            info.setContent(intent.getStringExtra("content"));
            info.setUrl(intent.getStringExtra("url"));
            activity.shareInfo = info;
            // The image url is kept on the activity, apart from ShareInfo.
            activity.shareImageUrl = intent.getStringExtra("image");
            activity.rightIcon.setVisibility(View.VISIBLE);
        }
    }
}
