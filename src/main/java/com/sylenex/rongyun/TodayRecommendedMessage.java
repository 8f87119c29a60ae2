/*
 * Custom Rong IM message whose only payload is the reminder text in content. encode and the byte[]
 * constructor carry it as UTF-8 JSON, and writeToParcel, the Parcel constructor and CREATOR pass
 * it between components as one string.
 */
package com.sylenex.rongyun;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.sea_monster.common.ParcelUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息：今日推荐的提醒，由“TodayRecommend”会话送来；推荐内容本身由今日推荐页向服务器获取
 */

@MessageTag(value = "SHF:TodayRecommendMsg", flag = 3)
public class TodayRecommendedMessage extends MessageContent {

	private String	mContent; // 提醒文字
	/**
	 * Log tag used only when encode cannot produce UTF-8 bytes.
	 */
	private String	tag	= "TodayRecommendedMessage";

	public TodayRecommendedMessage(Parcel in) {
		// The parcel holds just this one string, so this read must stay in step with
		// writeToParcel.
		setContent(ParcelUtils.readFromParcel(in));
	}

	/**
	 * Decodes the payload built by encode().
	 */
	public TodayRecommendedMessage(byte[] data) {

		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// Malformed JSON leaves content null; a valid object without content gives an empty
			// string through optString.
			JSONObject jsonObj = new JSONObject(jsonStr);
			setContent(jsonObj.optString("content"));
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			// A null content removes the key, so the receiver decodes it as an empty string.
			jsonObj.put("content", mContent);
			// Adds the base class's user info when present; decoding ignores it.
			if (getJSONUserInfo() != null)
				jsonObj.putOpt("user", getJSONUserInfo());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(tag, "encode");
		}
		return null;
	}

	public static final Parcelable.Creator<TodayRecommendedMessage>	CREATOR	= new Parcelable.Creator<TodayRecommendedMessage>() {

		@Override
		public TodayRecommendedMessage createFromParcel(Parcel source) {
			return new TodayRecommendedMessage(source);
		}

		@Override
		public TodayRecommendedMessage[] newArray(int size) {
			return new TodayRecommendedMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, mContent);
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String _mContent) {
		this.mContent = _mContent;
	}
}
