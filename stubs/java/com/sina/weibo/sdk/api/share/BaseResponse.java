// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: the outcome of a Weibo share
// (errCode 0 = shared, 1 = cancelled, 2 = failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
	public String transaction;
}
