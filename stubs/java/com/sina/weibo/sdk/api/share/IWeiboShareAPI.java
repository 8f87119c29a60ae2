// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (made by WeiboShareSDK): sends a
// share and hands its outcome to the activity's IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean sendRequest(Activity activity, BaseRequest request);

	/** Delivers the outcome of the last share to handler; false when there is none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
