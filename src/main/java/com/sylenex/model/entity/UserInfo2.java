/*
 * Another user's data: tuid, avatar, nickname, level images, and the strings user_listen, user_fan
 * and ulisten. All values are text and null until set.
 */
package com.sylenex.model.entity;

/**
 * 用户信息。ulisten is "1" when the current user listens to this user.
 */
public class UserInfo2 {

	private String tuid;
	private String avatar;
	private String nickname;
	private UserGroup userGroup;
	private String user_listen;
	private String user_fan;
	private String ulisten;

	public String getTuid() {
		return tuid;
	}

	public void setTuid(String tuid) {
		this.tuid = tuid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public String getUser_listen() {
		return user_listen;
	}

	public void setUser_listen(String user_listen) {
		this.user_listen = user_listen;
	}

	public String getUser_fan() {
		return user_fan;
	}

	public void setUser_fan(String user_fan) {
		this.user_fan = user_fan;
	}

	public String getUlisten() {
		return ulisten;
	}

	/**
	 * Changes only the flag. user_listen and user_fan are not touched, so code that follows or
	 * unfollows updates them itself.
	 */
	public void setUlisten(String ulisten) {
		this.ulisten = ulisten;
	}
}
