/*
 * Holds the two broadcast action names the web screens exchange, plus three sharing entry points
 * that pass their arguments straight on to ShareUtil. ShareUtil does the work with the SDK object
 * the caller supplies. The caller keeps those SDK objects; nothing is stored here.
 */
package com.sylenex.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Broadcast actions of the web pages, and sharing a web link to WeChat, QQ or Sina Weibo with the
 * application's SDK objects.
 */
public class ActionConstants {
	/** A web page asks the web screen to open another page. */
	public static final String WEB_PAGE_ACTION = "com.sylenex.action.WEB_PAGE";
	/** A web page hands the web screen what it offers for sharing. */
	public static final String WEB_SHARE_ACTION = "com.sylenex.action.WEB_SHARE";

	/**
	 * scene 0 sends to a WeChat chat, 1 to the WeChat moments. A null title becomes the app's name.
	 */
	public static void shardToWeiXin(Context context, String title, String text, String url,
			Bitmap thumb, int scene, IWXAPI api) {
		// ShareUtil takes the api before the texts, so only the argument order differs.
		ShareUtil.sendToWeiXin(context, api, title, text, url, thumb, scene);
	}

	/**
	 * context must be an Activity. The outcome goes to listener (may be null).
	 */
	public static void shardToQQ(Context context, String title, String text, String url,
			Tencent qqApi, IUiListener listener) {
		// null goes in ShareUtil's image position, so no picture is handed on from here.
		ShareUtil.sendToQQ(context, qqApi, title, text, url, null, listener);
	}

	/**
	 * context must be an Activity. listener (may be null) hears when Weibo took the post.
	 */
	public static void shardToSina(Context context, String title, String text, String url,
			ShareUtil.ShareListener listener) {
		// sendToSina runs even with a null listener. The listener hears only a true result; a
		// false one is never reported.
		if (ShareUtil.sendToSina(context, title, text, url) && listener != null) {
			listener.onSuccess(ShareUtil.SHARE_SINA);
		}
	}
}
