// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (made by WXAPIFactory). WeChat is not installed
// here: isWXAppInstalled() is false and sendReq reaches nobody (false), except a pay order, answered unpaid through
// the app's WXPayEntryActivity (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** Hands an answer WeChat sent in intent to handler; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
