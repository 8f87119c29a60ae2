/*
 * Handles the Weibo OAuth result on the login screen. A valid token is stored on the activity,
 * then an asynchronous GET for the user's profile is sent with that token and uid; the reply goes
 * to the activity's weiboRequestListener. Failed, invalid and cancelled authorizations each end
 * with a toast and send no request.
 */
package com.sylenex.activity;

import android.os.Bundle;

import com.common.lib.util.Logger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sylenex.config.AppConfig;

/**
 * 微博授权回调：保存token后请求微博用户信息（users/show），结果交给WeiboRequestCallback
 */
public class WeiboAuthCallback implements WeiboAuthListener {

    private static final String USERS_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    private final LoginActivity activity;

    public WeiboAuthCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        // The token is kept on the activity so the profile callback can fall back to its uid when
        // the profile has none.
        activity.weiboToken = Oauth2AccessToken.parseAccessToken(values);
        // A token that parses but whose session is not valid is treated as a failure, so no
        // profile request is made with it.
        if (activity.weiboToken == null || !activity.weiboToken.isSessionValid()) {
            activity.showToast("微博授权失败");
            return;
        }
        Logger.e(activity.TAG, "weibo uid = " + activity.weiboToken.getUid());
        WeiboParameters params = new WeiboParameters(AppConfig.weiboAppKey);
        params.put("access_token", activity.weiboToken.getToken());
        params.put("uid", activity.weiboToken.getUid());
        new AsyncWeiboRunner(activity).requestAsync(USERS_SHOW_URL, params, "GET", activity.weiboRequestListener);
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Logger.e(activity.TAG, "weibo auth exception " + e.getMessage());
        activity.showToast("微博授权失败");
    }

    @Override
    public void onCancel() {
        activity.showToast("已取消微博授权");
    }
}
