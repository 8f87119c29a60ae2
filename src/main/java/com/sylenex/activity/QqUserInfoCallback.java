/*
 * Turns the QQ user-info reply into third-party login parameters for LoginActivity. It reads
 * openId from the activity, so that field must be set before this callback runs.
 */
package com.sylenex.activity;

import com.common.lib.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * QQ用户信息回调：用openid、昵称、性别和头像请求第三方登录（1003，ctype 1 = QQ）
 */
public class QqUserInfoCallback implements IUiListener {

    private final LoginActivity activity;

    public QqUserInfoCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        Logger.e(activity.TAG, "QQ userinfo = " + response);
        // A ret of 0 counts as success; a reply that is not JSON, or has no ret (read as -1), is a
        // failure.
        if (!(response instanceof JSONObject) || ((JSONObject) response).optInt("ret", -1) != 0) {
            activity.showToast("获取QQ用户信息失败");
            return;
        }
        JSONObject json = (JSONObject) response;
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", activity.openId);
        params.put("ctype", "1");
        params.put("nickname", json.optString("nickname"));
        // figureurl_qq_2 is preferred; when it is missing or empty, figureurl_qq_1 is used.
        String avatar = json.optString("figureurl_qq_2");
        if (avatar.length() == 0) {
            avatar = json.optString("figureurl_qq_1");
        }
        params.put("avatar", avatar);
        // QQ的性别是"男"/"女"，服务器用1男2女
        String gender = json.optString("gender");
        // Any other or missing gender sends "0".
        params.put("sex", "男".equals(gender) ? "1" : "女".equals(gender) ? "2" : "0");
        activity.requestLogin(params);
    }

    @Override
    public void onError(UiError e) {
        Logger.e(activity.TAG, "QQ userinfo onError " + e.errorMessage);
        activity.showToast("获取QQ用户信息失败");
    }

    @Override
    public void onCancel() {
        activity.showToast("已取消QQ登录");
    }
}
