/*
 * Each public method is exposed to page script through its JavascriptInterface annotation. The
 * navigation methods start screens directly from the hosting activity. The two that change the
 * current screen send broadcasts within the app's own package. Arguments from the page go into the
 * extras as given.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.common.lib.util.Logger;
import com.sylenex.util.ActionConstants;

import org.json.JSONObject;

/**
 * 网页通过window.androidjs调用的方法：打开帖子、用户、圈子、私信，打开另一个网页，提供分享内容。
 * 这些方法在WebView的JS线程上执行，改界面的事以广播交给界面（ShareBroadcastReceiver）。
 */
public class AndroidJsBridge {

    private final CommonWebViewActivity activity;

    public AndroidJsBridge(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void linkToThemeDetailNative(String tid, String pid) {
        // Both tid and pid go to the native thread screen.
        Intent intent = new Intent(activity, ThemeDetailActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void linkToThemeDetailWeb(String tid, String pid) {
        Intent intent = new Intent(activity, ThemeDetailWebActivity.class);
        intent.putExtra("tid", tid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void linkToUserInfo(String uid) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void linkToThemeList(String gid) {
        Intent intent = new Intent(activity, CommunityActivity.class);
        intent.putExtra("gid", gid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void linkToChat(String uid, String name, String headImg) {
        Intent intent = new Intent(activity, PrivateChatActivity.class);
        // The chat screen reads the other user under the extras personId, personName and
        // personAvar.
        intent.putExtra("personId", uid);
        intent.putExtra("personName", name);
        intent.putExtra("personAvar", headImg);
        activity.startActivity(intent);
    }

    /** 在当前界面打开另一个网页 */
    @JavascriptInterface
    public void linkToWebPage(String url) {
        Intent intent = new Intent(ActionConstants.WEB_PAGE_ACTION);
        // setPackage limits the broadcast to receivers inside this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("url", url);
        activity.sendBroadcast(intent);
    }

    /** 网页提供分享内容：json {url, title, image, content}，有了它右上角才显示分享按钮 */
    @JavascriptInterface
    public void getShareContent(String json) {
        Logger.e(activity.logTag, "getShareContent " + json);
        try {
            // optString gives an empty string for a missing key, so a partial object still
            // broadcasts, just with empty fields; text that is not a JSON object is logged and
            // dropped.
            JSONObject share = new JSONObject(json);
            Intent intent = new Intent(ActionConstants.WEB_SHARE_ACTION);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("url", share.optString("url"));
            intent.putExtra("title", share.optString("title"));
            intent.putExtra("image", share.optString("image"));
            intent.putExtra("content", share.optString("content"));
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.e(activity.logTag, "share content unreadable: " + e);
        }
    }
}
