/*
 * Custom Rong IM message holding a system notice in four strings. encode and the byte[]
 * constructor carry it as UTF-8 JSON; writeToParcel and the Parcel constructor move it between
 * components through CREATOR, in the fixed order content, tab, tabname, url. The JSON form may
 * also carry the base class's user info, which decoding ignores.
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
 * 自定义消息：系统通知，由“SystemMessages”会话送来。tab 说明点击后的去处（NoProcessing、NativeJumpTopic、
 * WebJumpTopic、JumpPage），tabname 是它的名称，url 是要打开的地址
 */

@MessageTag(value = "SHF:SystemMessagesMsg", flag = 3)
public class SystemMessage extends MessageContent {

	private String	mContent; // 通知内容
	private String	mTab;
	private String	mTabname;
	private String	mUrl;
	/**
	 * Log tag used only when encode cannot produce UTF-8 bytes.
	 */
	private String	tag	= "SystemMessage";

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public SystemMessage(Parcel in) {
		// Reads must follow the write order exactly; moving one line swaps two fields with no
		// error.
		setContent(ParcelUtils.readFromParcel(in));
		setTab(ParcelUtils.readFromParcel(in));
		setTabname(ParcelUtils.readFromParcel(in));
		setUrl(ParcelUtils.readFromParcel(in));
	}

	/**
	 * Decodes the payload built by encode(). A missing tab reads as "NoProcessing".
	 */
	public SystemMessage(byte[] data) {

		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// A JSON syntax error skips every setter and is only logged, leaving all four fields
			// null.
			JSONObject jsonObj = new JSONObject(jsonStr);
			setContent(jsonObj.optString("content"));
			// Example: the payload {"content":"hi"} gives content "hi", tab "NoProcessing", and
			// tabname and url as empty strings, since optString yields "" for missing keys.
			setTab(jsonObj.optString("tab", "NoProcessing"));
			setTabname(jsonObj.optString("tabname"));
			setUrl(jsonObj.optString("url"));
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("content", mContent);
			// A null field removes its key, so a null tab is sent as absent and decodes back as
			// "NoProcessing".
			jsonObj.put("tab", mTab);
			jsonObj.put("tabname", mTabname);
			jsonObj.put("url", mUrl);
			// Added only when the base class has user info; the byte[] constructor never reads it
			// back.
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

	public static final Parcelable.Creator<SystemMessage>	CREATOR	= new Parcelable.Creator<SystemMessage>() {

		@Override
		public SystemMessage createFromParcel(Parcel source) {
			return new SystemMessage(source);
		}

		@Override
		public SystemMessage[] newArray(int size) {
			return new SystemMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		ParcelUtils.writeToParcel(dest, mContent);
		ParcelUtils.writeToParcel(dest, mTab);
		ParcelUtils.writeToParcel(dest, mTabname);
		ParcelUtils.writeToParcel(dest, mUrl);
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String _mContent) {
		this.mContent = _mContent;
	}

	public String getTab() {
		return mTab;
	}

	public void setTab(String _mTab) {
		this.mTab = _mTab;
	}

	public String getTabname() {
		return mTabname;
	}

	public void setTabname(String _mTabname) {
		this.mTabname = _mTabname;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String _mUrl) {
		this.mUrl = _mUrl;
	}
}
