// Stand-in for Tencent QQ Connect's com.tencent.connect.UserInfo. There is no QQ server here: getUserInfo answers
// the signed-in account's profile in QQ's JSON ("ret" 0, "nickname", "gender", "figureurl_qq_1",
// "figureurl_qq_2"), made from its openid, on the calling thread.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * The profile is built before getUserInfo returns and no request is made; QQ Connect's
	 * UserInfo fetches it over the network and answers later.
	 */
	public void getUserInfo(IUiListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onError(new UiError(-1, "not signed in", null));
			return;
		}
		String openId = token.getOpenId();
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("msg", "");
			json.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
			json.put("gender", "男");
			// A host that never resolves: there is no QQ image server here.
			json.put("figureurl_qq_1", "http://q.qlogo.invalid/" + openId + "/40");
			json.put("figureurl_qq_2", "http://q.qlogo.invalid/" + openId + "/100");
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(json);
	}
}
