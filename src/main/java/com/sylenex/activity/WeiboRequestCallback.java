/*
 * Turns the Weibo profile JSON into the third-party login parameters and passes them to
 * requestLogin. A reply that is not JSON, or an SDK error, ends with a toast instead.
 */
package com.sylenex.activity;

import com.common.lib.util.Logger;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息回调：用微博uid、昵称、性别和头像请求第三方登录（1003，ctype 2 = 微博）
 */
public class WeiboRequestCallback implements RequestListener {

    private final LoginActivity activity;

    public WeiboRequestCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        Logger.e(activity.TAG, "weibo userinfo = " + response);
        try {
            JSONObject json = new JSONObject(response);
            // optString gives an empty string for a missing key, so each empty result falls
            // through to the next source: idstr, then the numeric id, then the uid kept on the
            // token by the authorization callback.
            String uid = json.optString("idstr");
            if (uid.length() == 0) {
                uid = json.optString("id");
            }
            if (uid.length() == 0 && activity.weiboToken != null) {
                uid = activity.weiboToken.getUid();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("openid", uid);
            params.put("ctype", "2");
            params.put("nickname", json.optString("screen_name"));
            // The large avatar is preferred; profile_image_url is used only when avatar_large is
            // missing or empty.
            String avatar = json.optString("avatar_large");
            if (avatar.length() == 0) {
                avatar = json.optString("profile_image_url");
            }
            params.put("avatar", avatar);
            // 微博的性别是"m"/"f"，服务器用1男2女
            String gender = json.optString("gender");
            // Any value other than m or f, including a missing one, is sent as 0; for example, f
            // becomes 2.
            params.put("sex", "m".equals(gender) ? "1" : "f".equals(gender) ? "2" : "0");
            activity.requestLogin(params);
        } catch (JSONException e) {
            activity.showToast("获取微博用户信息失败");
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Logger.e(activity.TAG, "weibo userinfo exception " + e.getMessage());
        activity.showToast("获取微博用户信息失败");
    }
}
