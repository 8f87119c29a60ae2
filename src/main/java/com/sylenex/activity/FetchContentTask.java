/*
 * Fetches a WeChat user-info JSON document off the main thread from the URL passed to execute.
 * Back on the main thread it turns the document into third-party login parameters for
 * LoginActivity.requestLogin. An empty response, bad JSON and a missing openid all end in the same
 * failure toast, and no login request is made.
 */
package com.sylenex.activity;

import android.os.AsyncTask;

import com.common.lib.util.Logger;
import com.common.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取微信用户信息，再用openid、昵称、性别和头像请求第三方登录（1003，ctype 3 = 微信）
 */
public class FetchContentTask extends AsyncTask<String, Void, String> {

    private final LoginActivity activity;

    public FetchContentTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used, so execute must be given at least one.
        return activity.fetchUrlContent(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.e(activity.TAG, "weixin userinfo = " + result);
        if (StringUtils.isEmpty(result)) {
            activity.showToast("获取微信用户信息失败");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String openId = json.optString("openid");
            // optString returns "" for an absent key, so a document without openid is caught here.
            if (StringUtils.isEmpty(openId)) {
                activity.showToast("获取微信用户信息失败");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("openid", openId);
            params.put("ctype", "3");
            params.put("nickname", json.optString("nickname"));
            // The avatar comes from the "headimgurl" field.
            params.put("avatar", json.optString("headimgurl"));
            // 微信的性别：1男，2女，0未知
            params.put("sex", json.optString("sex", "0"));
            activity.requestLogin(params);
        } catch (JSONException e) {
            activity.showToast("获取微信用户信息失败");
        }
    }
}
