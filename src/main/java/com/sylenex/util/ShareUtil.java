/*
 * Builds a share request for one web link and hands it to the WeChat, QQ or Weibo SDK. The public
 * shardTo* methods create the SDK client, the static sendTo* helpers fill the request, and a
 * ShareListener receives one of the SHARE_* codes on success. WeChat and Weibo count as successful
 * as soon as their app accepts the request, while QQ reports success from its own completion
 * callback. An empty title falls back to the app's label on every platform.
 */
package com.sylenex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.sylenex.config.AppConfig;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares a web link to WeChat, QQ or Sina Weibo through their SDKs. The APP_* fields hold what the
 * current page offers for sharing; screens set them before opening the share sheet.
 */
public class ShareUtil {
	/**
	 * Static and mutable, so the last values written stay in place for every later share until
	 * something overwrites them.
	 */
	public static String APP_TITLE = "";
	public static String APP_SUMMARY = "";
	public static String APP_SHARE_URI = "";
	public static String APP_ImageShow = "";
	public static String APP_INVITE = "我正在用生活范，身边的新鲜事都在这里，快来一起玩吧！";
	public static String APP_DOWN_URI = "http://m.lifeservice.example/down";

	/** backNum of ShareListener.onSuccess: where the share went. */
	public static final int SHARE_WEIXIN = 0;
	public static final int SHARE_WEIXIN_CIRCLE = 1;
	public static final int SHARE_QQ = 2;
	public static final int SHARE_SINA = 3;

	public interface ShareListener {
		void onSuccess(int backNum);
	}

	private Context mContext;

	public ShareUtil(Context context) {
		mContext = context;
	}

	/**
	 * scene 0 sends to a WeChat chat, 1 to the WeChat moments.
	 */
	public void shardToWeiXin(Context context, String title, String summary, String url,
			Bitmap thumb, ShareListener listener, int scene) {
		// A new client is created and registered with the configured app id on every call, before
		// any request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.weixinAppId);
		api.registerApp(AppConfig.weixinAppId);
		// Success means only that WeChat accepted the request, not that the user finished sharing;
		// on false no callback fires. Example: scene 1 reports SHARE_WEIXIN_CIRCLE (1), and any
		// other scene reports SHARE_WEIXIN (0).
		if (sendToWeiXin(context, api, title, summary, url, thumb, scene) && listener != null) {
			listener.onSuccess(scene == 1 ? SHARE_WEIXIN_CIRCLE : SHARE_WEIXIN);
		}
	}

	/**
	 * context must be an Activity (QQ answers to it). imageUrl may be empty.
	 */
	public void shardToQQ(Context context, String title, String summary, String url,
			String imageUrl, final ShareListener listener) {
		Tencent tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, context);
		// A final copy that the anonymous listener captures for its failure toast.
		final Context toastContext = context;
		sendToQQ(context, tencent, title, summary, url, imageUrl, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (listener != null) {
					listener.onSuccess(SHARE_QQ);
				}
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(toastContext, "分享失败", Toast.LENGTH_SHORT).show();
			}

			// Cancelling gives neither a toast nor a callback.
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * context must be an Activity (Weibo answers to it). imageUrl is not posted: Weibo takes a
	 * picture only as bitmap data.
	 */
	public void shardToSina(Context context, String title, String summary, String url,
			String imageUrl, ShareListener listener) {
		// As with WeChat, success here means Weibo accepted the request; when sendToSina returns
		// false no callback fires.
		if (sendToSina(context, title, summary, url) && listener != null) {
			listener.onSuccess(SHARE_SINA);
		}
	}

	/**
	 * Sends the web page to WeChat through api; true when WeChat took the request. Says so when
	 * WeChat is not installed.
	 */
	static boolean sendToWeiXin(Context context, IWXAPI api, String title, String summary,
			String url, Bitmap thumb, int scene) {
		// A missing client or a missing WeChat app ends in a toast and false, so the caller skips
		// its success callback.
		if (api == null || !api.isWXAppInstalled()) {
			Toast.makeText(context, "对不起，您未安装微信！", Toast.LENGTH_SHORT).show();
			return false;
		}
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
		message.title = orAppName(context, title);
		message.description = summary;
		message.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current millisecond count, which makes
		// it unique per millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Only scene 1 selects the moments timeline; every other value, not just 0, goes to a chat
		// session.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}

	/**
	 * Shares the web page to QQ through tencent; the outcome goes to listener.
	 */
	static void sendToQQ(Context context, Tencent tencent, String title, String summary, String url,
			String imageUrl, IUiListener listener) {
		Bundle params = new Bundle();
		// The default share type takes the title, summary, target URL and optional image set
		// below.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, orAppName(context, title));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		// A null or empty imageUrl leaves the key out entirely, so no empty address is sent.
		if (imageUrl != null && imageUrl.length() > 0) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName(context));
		// The cast throws ClassCastException when context is not an Activity.
		tencent.shareToQQ((Activity) context, params, listener);
	}

	/**
	 * Posts the web page (with the app icon as its picture) to Weibo; true when Weibo took the
	 * request.
	 */
	static boolean sendToSina(Context context, String title, String summary, String url) {
		// A new Weibo client is created and registered on every call.
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(context, AppConfig.weiboAppKey);
		api.registerApp();
		WebpageObject page = new WebpageObject();
		// A fresh GUID for every share, so no two shared page objects carry the same identifier.
		page.identify = Utility.generateGUID();
		page.title = orAppName(context, title);
		page.description = summary;
		page.actionUrl = url;
		// The summary also serves as the default post text.
		page.defaultText = summary;
		// The launcher icon resource is decoded on every call, and this bitmap is the only picture
		// Weibo receives.
		page.setThumbImage(BitmapFactory.decodeResource(context.getResources(),
				context.getApplicationInfo().icon));
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.mediaObject = page;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// Throws ClassCastException when context is not an Activity.
		return api.sendRequest((Activity) context, request);
	}

	private static String appName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The title, or the app's name when there is none. */
	private static String orAppName(Context context, String title) {
		// Example: a null or "" title gives the app's label, while "News" stays "News".
		return title == null || title.length() == 0 ? appName(context) : title;
	}
}
