// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
	public String openId;

	/** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX), 5 = pay. */
	public abstract int getType();
}
