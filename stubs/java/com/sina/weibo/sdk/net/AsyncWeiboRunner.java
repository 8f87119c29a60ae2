// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.net.AsyncWeiboRunner. There is no Weibo server here: a
// users/show request answers the signed-in account's profile as Weibo's JSON ("id", "idstr", "screen_name",
// "name", "gender", "profile_image_url", "avatar_large"); any other request (for example revoking the
// authorization) answers {"result":"true"}. The listener is called on the calling thread.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Context context) {
	}

	/**
	 * httpMethod is not read, and of params only "uid" is, since no request goes out; the Weibo
	 * SDK sends the request over the network and answers later.
	 */
	public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		JSONObject json = new JSONObject();
		try {
			if (url.contains("users/show")) {
				Object uid = params == null ? null : params.get("uid");
				String id = uid == null ? "" : uid.toString();
				String tail = id.length() > 4 ? id.substring(id.length() - 4) : id;
				json.put("id", id);
				json.put("idstr", id);
				json.put("screen_name", "微博用户" + tail);
				json.put("name", "微博用户" + tail);
				json.put("gender", "m");
				// A host that never resolves: there is no Weibo image server here.
				json.put("profile_image_url", "http://tva.weibo.invalid/50/" + id + ".jpg");
				json.put("avatar_large", "http://tva.weibo.invalid/180/" + id + ".jpg");
			} else {
				json.put("result", "true");
			}
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
			return;
		}
		listener.onComplete(json.toString());
	}
}
