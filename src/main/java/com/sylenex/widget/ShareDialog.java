/*
 * Every public constructor first runs the private one, which inflates the sheet, wires the five
 * buttons and makes a main-thread Handler. It then fills the shared fields: text, link, picture
 * and any SDK objects or keys the screen passed. onClick checks the network, and one share method
 * then builds that platform's message from the same fields through titleOrAppName, summary and
 * picture, creating any SDK object not handed over. Outcomes from the QQ and Weibo callbacks go
 * through toast, which posts to the handler.
 */
package com.sylenex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.sylenex.MyApplication;
import com.sylenex.R;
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
 * Bottom share sheet of the newer screens: shares one web page (title, summary, link, picture) to
 * a WeChat chat, the WeChat moments, QQ or Sina Weibo. The screens hand over whichever SDK objects
 * they hold; the others are made here. Tapping a target sends the share and closes the sheet.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	/** Largest side of the WeChat thumbnail, in pixels (WeChat refuses big thumbnails). */
	private static final int THUMB_SIZE = 100;

	private String title;
	private String content;
	private String url;
	private String imageUrl;
	private Bitmap bitmap;
	private IWXAPI wxApi;
	/**
	 * Null unless a screen passes one; shareToQQ then creates it from qqAppId.
	 */
	private Tencent tencent;
	/**
	 * Default keys from AppConfig; constructors replace them only with non-empty values.
	 */
	private String weiboKey = AppConfig.weiboAppKey;
	private String qqAppId = AppConfig.QQ_APP_ID;
	/**
	 * Made afresh on every Weibo share and kept for getWeiboAPI.
	 */
	private IWeiboShareAPI weiboAPI;
	/** Where the outcome toasts are posted (main thread). */
	private Handler handler;
	/** The screen that opened the sheet (QQ and Weibo answer to it). */
	private final Context context;

	/**
	 * Circle page: shares a thread of the circle. The summary names the app (shareSource); without
	 * a thread link the app's own page (shareSourceUrl) is shared.
	 */
	public ShareDialog(Context context, int theme, String shareText, String detailUrl, String imgUrl, String tid,
			int type, int isGroup, String shareSource, String shareSourceUrl) {
		this(context, theme);
		this.title = shareText;
		// With shareSource set, the summary is the text followed by a dash and the source's name;
		// otherwise the summary and the title are the same text.
		this.content = TextUtils.isEmpty(shareSource) ? shareText : shareText + " —— 来自" + shareSource;
		// An empty thread link falls back to shareSourceUrl.
		this.url = TextUtils.isEmpty(detailUrl) ? shareSourceUrl : detailUrl;
		// No bitmap is set on this path, so WeChat and Weibo get the app icon.
		this.imageUrl = imgUrl;
	}

	/** Theme page: the screen's QQ and WeChat objects. */
	public ShareDialog(Context context, int theme, String title, String content, String url, String imageUrl,
			Bitmap bitmap, Tencent qqShareApi, IWXAPI wxShareApi) {
		this(context, theme);
		init(title, content, url, imageUrl, bitmap);
		this.tencent = qqShareApi;
		this.wxApi = wxShareApi;
	}

	/** Theme web page: the screen's WeChat object and Weibo app key. */
	public ShareDialog(Context context, int theme, String title, String content, String url, String imageUrl,
			Bitmap bitmap, IWXAPI wxApi, String weiboKey) {
		this(context, theme);
		init(title, content, url, imageUrl, bitmap);
		this.wxApi = wxApi;
		if (!TextUtils.isEmpty(weiboKey)) {
			this.weiboKey = weiboKey;
		}
	}

	/** Web pages: no picture URL; outcomes are posted to handler. */
	public ShareDialog(Context context, int theme, String title, String content, String url, Bitmap bitmap,
			IWXAPI shareApi, Handler shareHandler) {
		this(context, theme);
		init(title, content, url, null, bitmap);
		this.wxApi = shareApi;
		// A null handler leaves the main-thread one from the private constructor in place.
		if (shareHandler != null) {
			this.handler = shareHandler;
		}
	}

	/** Activity page: the Weibo app key and the QQ app id. */
	public ShareDialog(Context context, int theme, String title, String content, String url, String imageUrl,
			Bitmap bitmap, String sinaKey, String qqAppId) {
		this(context, theme);
		init(title, content, url, imageUrl, bitmap);
		if (!TextUtils.isEmpty(sinaKey)) {
			this.weiboKey = sinaKey;
		}
		if (!TextUtils.isEmpty(qqAppId)) {
			this.qqAppId = qqAppId;
		}
	}

	private ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The main looper makes toasts from SDK callbacks show on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		setContentView(R.layout.dialog_share_sheet);
		findViewById(R.id.share_wx).setOnClickListener(this);
		findViewById(R.id.share_wxc).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_wb).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
		getWindow().setWindowAnimations(R.style.dialogAnimat);
	}

	private void init(String title, String content, String url, String imageUrl, Bitmap bitmap) {
		this.title = title;
		this.content = content;
		this.url = url;
		this.imageUrl = imageUrl;
		this.bitmap = bitmap;
	}

	/** The Weibo share object of the last Weibo share (null before one), for the Weibo client's answer. */
	public IWeiboShareAPI getWeiboAPI() {
		return weiboAPI;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_cancel) {
			dismiss();
			return;
		}
		// Cancel is handled before the network check so the sheet can always be closed; with no
		// network the sheet stays open.
		if (!MyApplication.GetNetState()) {
			Toast.makeText(context, "当前网络未连接，无法分享", Toast.LENGTH_LONG).show();
			return;
		}
		if (id == R.id.share_wx) {
			shareToWeixin(SendMessageToWX.Req.WXSceneSession);
		} else if (id == R.id.share_wxc) {
			shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
		} else if (id == R.id.share_qq) {
			shareToQQ();
		} else if (id == R.id.share_wb) {
			shareToWeibo();
		}
		// Reached after every share attempt, also when WeChat is missing or the context is not an
		// Activity, so the sheet always closes.
		dismiss();
	}

	private String titleOrAppName() {
		// A null or empty title falls back to the app name.
		return TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;
	}

	private String summary() {
		// Never null, so every SDK field gets a string.
		return content == null ? "" : content;
	}

	/** The given picture, else the app icon. */
	private Bitmap picture() {
		// A recycled bitmap cannot be scaled, so it is treated like a missing one and the launcher
		// icon is decoded instead.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}

	private void shareToWeixin(int scene) {
		// A screen's own IWXAPI is kept; otherwise one is created and registered with the app id
		// on first use, then reused.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, AppConfig.weixinAppId);
			wxApi.registerApp(AppConfig.weixinAppId);
		}
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "对不起，您未安装微信！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Chat and moments shares build the same message and differ only in the scene passed in.
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
		message.title = titleOrAppName();
		message.description = summary();
		Bitmap picture = picture();
		if (picture != null) {
			// Scaled to THUMB_SIZE on both sides whatever its shape, so a 400x300 picture becomes
			// 100x100.
			message.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes each request's transaction distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		wxApi.sendReq(req);
	}

	private void shareToQQ() {
		// The QQ and Weibo SDK calls take an Activity; from any other context nothing is sent and
		// no toast is shown.
		if (!(context instanceof Activity)) {
			return;
		}
		if (tencent == null) {
			// Created once with qqAppId, which the activity-page constructor may have replaced.
			tencent = Tencent.createInstance(qqAppId, context);
		}
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, titleOrAppName());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		// Only a non-empty picture URL is sent; the bitmap is not used for QQ.
		if (!TextUtils.isEmpty(imageUrl)) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getString(R.string.app_name));
		// These callbacks may come later from the SDK, so each outcome goes through toast and
		// reaches the handler's thread.
		tencent.shareToQQ((Activity) context, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				toast("分享成功");
			}

			@Override
			public void onError(UiError e) {
				toast("分享失败");
			}

			@Override
			public void onCancel() {
				toast("取消分享");
			}
		});
	}

	private void shareToWeibo() {
		if (!(context instanceof Activity)) {
			return;
		}
		// A new API object each time, with the key chosen at construction; it is stored so the
		// screen can pass the Weibo client's answer to it through getWeiboAPI.
		weiboAPI = WeiboShareSDK.createWeiboAPI(context, weiboKey);
		weiboAPI.registerApp();
		WebpageObject page = new WebpageObject();
		page.identify = Utility.generateGUID();
		page.title = titleOrAppName();
		page.description = summary();
		page.actionUrl = url;
		page.defaultText = summary();
		// The same picture serves twice: a 100x100 thumbnail on the page object, and the full
		// bitmap as the message's image.
		Bitmap picture = picture();
		if (picture != null) {
			page.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
		}
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.mediaObject = page;
		if (picture != null) {
			ImageObject image = new ImageObject();
			image.setImageObject(picture);
			message.imageObject = image;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// On a false return nothing was sent; the failure toast is shown and the answer handling
		// below is skipped.
		if (!weiboAPI.sendRequest((Activity) context, request)) {
			toast("分享失败");
			return;
		}
		// A screen that takes the Weibo client's answer itself gets it when it comes back
		// (onNewIntent); the others are told here.
		if (!(context instanceof IWeiboHandler.Response)) {
			weiboAPI.handleWeiboResponse(null, new IWeiboHandler.Response() {
				@Override
				public void onResponse(BaseResponse response) {
					toast(response.errCode == 0 ? "分享成功" : "分享失败");
				}
			});
		}
	}

	/**
	 * Posts rather than showing the toast directly, so any thread may call it.
	 */
	private void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
