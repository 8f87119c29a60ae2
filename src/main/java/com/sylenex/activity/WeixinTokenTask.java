/*
 * Second step of WeChat login. The token reply, fetched in the background by fetchUrlContent, is
 * checked on the UI thread for access_token and openid. Both values go into the user-info URL that
 * a FetchContentTask then loads. A blank reply, a missing value or text that is not JSON ends with
 * the same failure toast.
 */
package com.sylenex.activity;

import android.os.AsyncTask;

import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用微信授权code换取access_token和openid，再用FetchContentTask获取微信用户信息
 */
public class WeixinTokenTask extends AsyncTask<String, Void, String> {

    private final LoginActivity activity;

    public WeixinTokenTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL given to execute is fetched.
        return activity.fetchUrlContent(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.e(activity.TAG, "weixin token = " + result);
        if (StringUtils.isEmpty(result)) {
            activity.showToast("微信登录失败");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String accessToken = json.optString("access_token");
            String openId = json.optString("openid");
            // Both values are required because the user-info URL is built from the pair.
            if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(openId)) {
                activity.showToast("微信登录失败");
                return;
            }
            new FetchContentTask(activity).execute(activity.buildWeixinUserInfoUrl(accessToken, openId));
        } catch (JSONException e) {
            activity.showToast("微信登录失败");
        }
    }
}
