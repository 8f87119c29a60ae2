/*
 * One user in a praise list: uid and avatar, both strings and null until set.
 */
package com.sylenex.model.entity;

/**
 * 点赞的用户。
 */
public class PraiseUser {

	private String uid;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
