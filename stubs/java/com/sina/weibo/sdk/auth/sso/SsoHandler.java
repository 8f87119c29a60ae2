// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler. There is no Weibo client or server
// here: authorize answers at once as for a user who agreed, with a Weibo account made from the app key (the
// same key always gives the same account), so the app goes on to its own backend login.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SsoHandler {

	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	/** Calls listener.onComplete with "uid", "access_token" and "expires_in" (30 days). */
	public void authorize(WeiboAuthListener listener) {
		// The listener runs before authorize returns, on the caller's thread; the Weibo SDK calls
		// it only after the user acts in the Weibo app or its web page, passed back through
		// authorizeCallBack.
		String uid = accountId(authInfo.getAppKey());
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "2.00" + uid + "wb");
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		listener.onComplete(values);
	}

	/** authorize answers at once, so no result is pending here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** A 10-digit Weibo user id derived from the app key. */
	private static String accountId(String appKey) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(("weibo:" + appKey).getBytes("UTF-8"));
			long n = new BigInteger(1, digest).mod(BigInteger.valueOf(9000000000L)).longValue();
			return String.valueOf(1000000000L + n);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
