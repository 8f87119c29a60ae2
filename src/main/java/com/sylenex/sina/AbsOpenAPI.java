/*
 * Subclasses build WeiboParameters and call requestAsync, which adds the token and lets the SDK's
 * AsyncWeiboRunner send the request and report to the listener.
 */
package com.sylenex.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Base of the Weibo open API calls: sends a request signed with the user's access token.
 */
public abstract class AbsOpenAPI {
	protected Context mContext;
	/**
	 * Stored for subclasses; requestAsync itself does not add it to the request.
	 */
	protected String mAppKey;
	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * Sends the request with the access token added; the answer goes to listener.
	 */
	protected void requestAsync(String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		// Writes into the caller's params object, so the token stays in it afterward; mAccessToken
		// must not be null here.
		params.put("access_token", mAccessToken.getToken());
		new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
	}
}
