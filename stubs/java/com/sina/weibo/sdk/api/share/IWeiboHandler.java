// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboHandler: Response receives the outcome of
// a share (IWeiboShareAPI.handleWeiboResponse).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {

		void onResponse(BaseResponse baseResp);
	}
}
