/*
 * Defines a custom instant-message payload announcing that another user liked one of the current
 * user's posts, carrying six string fields. encode and the byte-array constructor turn it into and
 * out of UTF-8 JSON for sending. writeToParcel, the Parcel constructor and CREATOR move it between
 * Android components. Both paths must keep the same field set, and the parcel path the same order
 * as well. The web field is written by neither path, so it is lost on any round trip.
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
 * 自定义消息
 */

@MessageTag(value = "SHF:SomePraiseNoticeMsg", flag = 3)
public class PraiseNoticeMessage extends MessageContent {

	private String	mUid; // 别人的uid
	private String	mNickname; // 别人的用户名
	private String	mTid; // 自己发过的贴子的tid
	private String	mTuid; // 自己的uid
	private String	mAddtime; // 他人点赞时间
	private String	mAva; // 别人的头像
	private String	tag	= "PraiseNoticeMessage";
	private String	mWeb;

	/**
	 * Reads the six fields in exactly the order writeToParcel writes them; reordering either side
	 * shifts every value into the wrong field.
	 */
	public PraiseNoticeMessage(Parcel in) {
		setUid(ParcelUtils.readFromParcel(in));
		setNickname(ParcelUtils.readFromParcel(in));
		setTid(ParcelUtils.readFromParcel(in));
		setTuid(ParcelUtils.readFromParcel(in));
		setAddtime(ParcelUtils.readFromParcel(in));
		setAva(ParcelUtils.readFromParcel(in));
	}

	/**
	 * Decodes a JSON body like the one encode produces. getString throws on the first missing key
	 * and the catch only logs, so every field after that key stays null: a body without "tid"
	 * leaves tid, tuid, addtime and avatar unset.
	 */
	public PraiseNoticeMessage(byte[] data) {

		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			setUid(jsonObj.getString("uid"));
			setNickname(jsonObj.getString("nickname"));
			setTid(jsonObj.getString("tid"));
			setTuid(jsonObj.getString("tuid"));
			setAddtime(jsonObj.getString("addtime"));
			setAva(jsonObj.getString("avatar"));
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * Keys here must match the ones the byte-array constructor reads. The "user" entry is added
	 * only when user info is attached, and the decoder does not read it back. Null is returned
	 * only if UTF-8 encoding fails.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", mUid);
			jsonObj.put("nickname", mNickname);
			jsonObj.put("tid", mTid);
			jsonObj.put("tuid", mTuid);
			jsonObj.put("addtime", mAddtime);
			jsonObj.put("avatar", mAva);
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

	/**
	 * Lets the platform rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PraiseNoticeMessage>	CREATOR	= new Parcelable.Creator<PraiseNoticeMessage>() {

																	@Override
																	public PraiseNoticeMessage createFromParcel(
																			Parcel source) {
																		return new PraiseNoticeMessage(source);
																	}

																	@Override
																	public PraiseNoticeMessage[] newArray(int size) {
																		return new PraiseNoticeMessage[size];
																	}
																};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, mUid);
		ParcelUtils.writeToParcel(dest, mNickname);
		ParcelUtils.writeToParcel(dest, mTid);
		ParcelUtils.writeToParcel(dest, mTuid);
		ParcelUtils.writeToParcel(dest, mAddtime);
		ParcelUtils.writeToParcel(dest, mAva);
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String _mUid) {
		this.mUid = _mUid;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String _mNickname) {
		this.mNickname = _mNickname;
	}

	public String getTid() {
		return mTid;
	}

	public void setTid(String _mTid) {
		this.mTid = _mTid;
	}

	public String getTuid() {
		return mTuid;
	}

	public void setTuid(String _mTuid) {
		this.mTuid = _mTuid;
	}

	public String getAddtime() {
		return mAddtime;
	}

	public void setAddtime(String _mAddtime) {
		this.mAddtime = _mAddtime;
	}

	public String getAva() {
		return mAva;
	}

	public void setAva(String _mAva) {
		this.mAva = _mAva;
	}

	public String getWeb() {
		return mWeb;
	}

	public void setWeb(String _mWeb) {
		this.mWeb = _mWeb;
	}
}
