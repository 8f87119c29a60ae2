// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: what one Weibo share posts (a
// picture and a media item such as a web page).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
