/*
 * Holds a user's uid, nickname and avatar as strings. All three stay null until their setters run,
 * and nothing here checks them.
 */
package com.sylenex.bean.response;

/**
 * 用户信息。
 */
public class UserInfoBean {

	private String uid;
	private String nickname;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
