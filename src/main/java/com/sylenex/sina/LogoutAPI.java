/*
 * Revokes a Weibo OAuth2 authorization by posting to the revokeoauth2 endpoint through the
 * inherited requestAsync helper; the result arrives asynchronously at the supplied
 * RequestListener.
 */
package com.sylenex.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI extends AbsOpenAPI {

    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 异步注销授权接口。
     */
    public void logout(RequestListener listener) {
        // The parameters are built from the app key alone; nothing else is added here.
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(REVOKE_OAUTH_URL, params, "POST", listener);
    }

}
