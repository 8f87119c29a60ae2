// Stand-in for Tencent QQ Connect's com.tencent.tauth.Tencent. There is no QQ client or server here: login answers
// at once as for a user who agreed, with a QQ account (openid) made from the app id (the same id always gives
// the same account), so the app goes on to its own backend login; shares answer at once as done. Since
// nothing waits for an activity result, onActivityResultData finds nothing to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.setAccessToken(null, null);
		token.setOpenId(null);
	}

	/**
	 * Signs in and calls listener.onComplete with {"ret":0, "openid", "access_token", "expires_in"
	 * (90 days, in seconds)}; the session is valid afterwards.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		// The activity and scope are not read and the listener runs before login returns; QQ
		// Connect's login opens QQ or a web page and answers later through onActivityResultData.
		String openId = openId(token.getAppId());
		String accessToken = openId.substring(0, 16) + "QQTOKEN" + openId.substring(16);
		String expiresIn = String.valueOf(90L * 24 * 3600);
		token.setOpenId(openId);
		token.setAccessToken(accessToken, expiresIn);
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", accessToken);
			json.put("expires_in", expiresIn);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return 0;
		}
		listener.onComplete(json);
		return 0;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	/** Shares to QQ: listener.onComplete({"ret":0}). */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// params is not read, so any Bundle, even an empty one, is answered as a finished share.
		shared(listener);
	}

	/** Shares to Qzone: listener.onComplete({"ret":0}). */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shared(listener);
	}

	private static void shared(IUiListener listener) {
		if (listener == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(json);
	}

	/** Sign-in and shares answer at once, so no result is pending: false. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
	}

	/** A QQ openid (32 upper-case hex digits) derived from the app id. */
	private static String openId(String appId) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(("qq:" + appId).getBytes("UTF-8"));
			String hex = new BigInteger(1, digest).toString(16).toUpperCase();
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
