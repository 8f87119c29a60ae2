/*
 * Handles Weibo authorization during account binding. Only a parsed token with a valid session
 * leads to submitBinding, called with false and the token's uid. A missing or invalid token, an
 * SDK exception or a cancel ends with a toast.
 */
package com.sylenex.activity;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 账号绑定时的微博授权结果：授权成功后用微博用户id提交绑定
 */
public class WeiboAuthListener2 implements WeiboAuthListener {
	private final AccountBoundActivity activity;

	public WeiboAuthListener2(AccountBoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		if (token != null && token.isSessionValid()) {
			activity.submitBinding(false, token.getUid());
		} else {
			activity.showToast("微博授权失败，请重试");
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		activity.showToast("微博授权失败，请重试");
	}

	@Override
	public void onCancel() {
		activity.showToast("已取消授权");
	}
}
