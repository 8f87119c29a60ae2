// Stand-in for the RongCloud IM SDK's io.rong.imlib.model.MessageContent: the base of every message content
// (text, image and the app's own notices). Subclasses encode themselves to JSON bytes and are Parcelable.
package io.rong.imlib.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {

	private UserInfo userInfo;

	public MessageContent() {
	}

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The attached user info as {"id","name","icon"}, or null when none is attached. */
	public JSONObject getJSONUserInfo() {
		if (userInfo == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("id", userInfo.getUserId());
			json.put("name", userInfo.getName());
			if (userInfo.getPortraitUri() != null) {
				json.put("icon", userInfo.getPortraitUri().toString());
			}
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
}
