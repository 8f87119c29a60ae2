/*
 * Custom Rong IM message holding one comment notification in eleven strings, carried two
 * independent ways: encode and the byte[] constructor use UTF-8 JSON for the wire, while
 * writeToParcel and the Parcel constructor, reached through CREATOR, pass it between Android
 * components. A field added to one path must be added to the other, and the parcel order must
 * match on both sides. Only the JSON form can carry the sender's user info.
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
 * 自定义消息：评论通知（别人回复了我的帖子或回帖），由“CommentsNotify”会话送来
 */

@MessageTag(value = "SHF:CommentsNotifyMsg", flag = 3)
public class CommentsNotifyMessage extends MessageContent {

	private String	mUid; // 回复者的uid
	private String	mNickname; // 回复者的用户名
	private String	mUavatar; // 回复者的头像
	private String	mTid; // 被回复的贴子的tid
	private String	mPid; // 这条回复的pid
	private String	mPmid; // 所在楼层的pid，回复贴子本身时为0
	private String	mContent; // 回复内容
	private String	mFcontent; // 被回复的内容
	private String	mSiteid;
	private String	mSource;
	private String	mWeb; // 0 原生贴子，1 网页贴子
	/**
	 * Log tag used only when encode cannot produce UTF-8 bytes; JSON errors log under
	 * "JSONException" instead.
	 */
	private String	tag	= "CommentsNotifyMessage";

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public CommentsNotifyMessage(Parcel in) {
		// readFromParcel takes values strictly in sequence, so moving one line here silently swaps
		// two fields.
		setUid(ParcelUtils.readFromParcel(in));
		setNickname(ParcelUtils.readFromParcel(in));
		setUavatar(ParcelUtils.readFromParcel(in));
		setTid(ParcelUtils.readFromParcel(in));
		setPid(ParcelUtils.readFromParcel(in));
		setPmid(ParcelUtils.readFromParcel(in));
		setContent(ParcelUtils.readFromParcel(in));
		setFcontent(ParcelUtils.readFromParcel(in));
		setSiteid(ParcelUtils.readFromParcel(in));
		setSource(ParcelUtils.readFromParcel(in));
		setWeb(ParcelUtils.readFromParcel(in));
	}

	/**
	 * Decodes the payload built by encode(). A missing pmid or web reads as "0" (a reply to the
	 * thread itself, a native thread).
	 */
	public CommentsNotifyMessage(byte[] data) {

		String jsonStr = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// A syntax error skips every setter and is only logged below, so a malformed payload
			// gives a message whose fields all read null.
			JSONObject jsonObj = new JSONObject(jsonStr);
			// optString yields an empty string for a missing key, so after a successful parse no
			// field is null.
			setUid(jsonObj.optString("uid"));
			setNickname(jsonObj.optString("nickname"));
			setUavatar(jsonObj.optString("uavatar"));
			setTid(jsonObj.optString("tid"));
			setPid(jsonObj.optString("pid"));
			// Only pmid and web fall back to "0"; the other nine fields read "" when absent.
			setPmid(jsonObj.optString("pmid", "0"));
			setContent(jsonObj.optString("content"));
			setFcontent(jsonObj.optString("fcontent"));
			setSiteid(jsonObj.optString("siteid"));
			setSource(jsonObj.optString("source"));
			setWeb(jsonObj.optString("web", "0"));
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public byte[] encode() {
		// put with a null value removes the key, so fields still null are left out; the receiver
		// then reads them as "" or, for pmid and web, "0".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", mUid);
			jsonObj.put("nickname", mNickname);
			jsonObj.put("uavatar", mUavatar);
			jsonObj.put("tid", mTid);
			jsonObj.put("pid", mPid);
			jsonObj.put("pmid", mPmid);
			jsonObj.put("content", mContent);
			jsonObj.put("fcontent", mFcontent);
			jsonObj.put("siteid", mSiteid);
			jsonObj.put("source", mSource);
			jsonObj.put("web", mWeb);
			// The user info comes from the MessageContent base; the byte[] constructor never reads
			// "user" back.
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
	 * Android looks up this static CREATOR to rebuild the object from a parcel; it calls the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<CommentsNotifyMessage>	CREATOR	= new Parcelable.Creator<CommentsNotifyMessage>() {

		@Override
		public CommentsNotifyMessage createFromParcel(Parcel source) {
			return new CommentsNotifyMessage(source);
		}

		@Override
		public CommentsNotifyMessage[] newArray(int size) {
			return new CommentsNotifyMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		ParcelUtils.writeToParcel(dest, mUid);
		ParcelUtils.writeToParcel(dest, mNickname);
		ParcelUtils.writeToParcel(dest, mUavatar);
		ParcelUtils.writeToParcel(dest, mTid);
		ParcelUtils.writeToParcel(dest, mPid);
		ParcelUtils.writeToParcel(dest, mPmid);
		ParcelUtils.writeToParcel(dest, mContent);
		ParcelUtils.writeToParcel(dest, mFcontent);
		ParcelUtils.writeToParcel(dest, mSiteid);
		ParcelUtils.writeToParcel(dest, mSource);
		// mWeb goes last; a new field must be appended here and read at the same position in the
		// Parcel constructor.
		ParcelUtils.writeToParcel(dest, mWeb);
	}

	public String getUid() {
		return mUid;
	}

	/**
	 * Setters accept any value, including null, which encode then leaves out of the JSON.
	 */
	public void setUid(String _mUid) {
		this.mUid = _mUid;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String _mNickname) {
		this.mNickname = _mNickname;
	}

	public String getUavatar() {
		return mUavatar;
	}

	public void setUavatar(String _mUavatar) {
		this.mUavatar = _mUavatar;
	}

	public String getTid() {
		return mTid;
	}

	public void setTid(String _mTid) {
		this.mTid = _mTid;
	}

	public String getPid() {
		return mPid;
	}

	public void setPid(String _mPid) {
		this.mPid = _mPid;
	}

	public String getPmid() {
		return mPmid;
	}

	public void setPmid(String _mPmid) {
		this.mPmid = _mPmid;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String _mContent) {
		this.mContent = _mContent;
	}

	public String getFcontent() {
		return mFcontent;
	}

	public void setFcontent(String _mFcontent) {
		this.mFcontent = _mFcontent;
	}

	public String getSiteid() {
		return mSiteid;
	}

	public void setSiteid(String _mSiteid) {
		this.mSiteid = _mSiteid;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String _mSource) {
		this.mSource = _mSource;
	}

	public String getWeb() {
		return mWeb;
	}

	public void setWeb(String _mWeb) {
		this.mWeb = _mWeb;
	}
}
