/*
 * Holds one friend-list entry as six strings.
 */
package com.sylenex.bean.model;

/**
 * 好友列表的一项。addtime is the paging cursor; ulisten is "1" when the viewer follows this person.
 */
public class FriendBean {

	/**
	 * Stored verbatim with no parsing, so a cursor value passes back exactly as it was received.
	 */
	private String addtime;
	private String uid;
	private String nickname;
	private String avatar;
	private String city;
	/**
	 * Compared with "1" as text, so null or any other value means not following.
	 */
	private String ulisten;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUlisten() {
		return ulisten;
	}

	public void setUlisten(String ulisten) {
		this.ulisten = ulisten;
	}
}
