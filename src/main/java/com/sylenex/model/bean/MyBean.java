/*
 * Data holder with getters and setters for the user info on the 我的 page. Every value, counts
 * included, is a String, so callers parse numbers themselves and must handle null for any field
 * never set. Level images come as a nested UserGroup.
 */
package com.sylenex.model.bean;

import com.sylenex.model.entity.UserGroup;

/**
 * 我的页面的用户信息。tnum/fnum/user_listen are counts as text; user_third_party lists the
 * bound third-party account types.
 */
public class MyBean {

	private String avatar;
	/**
	 * The level images, or null when they were not set.
	 */
	private UserGroup userGroup;
	private String nickname;
	private String integration;
	private String tnum;
	private String fnum;
	private String user_listen;
	/**
	 * Null until set. The getter returns the array itself, so changing its elements changes this
	 * bean.
	 */
	private String[] user_third_party;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIntegration() {
		return integration;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}

	public String getTnum() {
		return tnum;
	}

	public void setTnum(String tnum) {
		this.tnum = tnum;
	}

	public String getFnum() {
		return fnum;
	}

	public void setFnum(String fnum) {
		this.fnum = fnum;
	}

	public String getUser_listen() {
		return user_listen;
	}

	public void setUser_listen(String user_listen) {
		this.user_listen = user_listen;
	}

	public String[] getUser_third_party() {
		return user_third_party;
	}

	public void setUser_third_party(String[] user_third_party) {
		this.user_third_party = user_third_party;
	}
}
