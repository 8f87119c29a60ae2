// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. There is no Weibo client here: a
// share goes through as if the user posted it, and its outcome (errCode 0) waits for the next
// handleWeiboResponse, the call an activity makes when the Weibo client returns to it (onNewIntent).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			private BaseResponse pending;

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public synchronized boolean sendRequest(Activity activity, BaseRequest request) {
				BaseResponse response = new BaseResponse();
				response.errCode = 0;
				response.transaction = request.transaction;
				pending = response;
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				// The intent goes unread here; the Weibo SDK reads the outcome from its extras.
				if (handler == null) {
					return false;
				}
				BaseResponse response;
				synchronized (this) {
					response = pending;
					pending = null;
				}
				if (response == null) {
					return false;
				}
				handler.onResponse(response);
				return true;
			}
		};
	}
}
