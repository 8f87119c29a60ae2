// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseRequest: a request to the Weibo client.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {

	public String transaction;
}
