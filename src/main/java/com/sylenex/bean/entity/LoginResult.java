/*
 * Carries what a third-party login returned: ids, phone, nickname, avatar, username, password and
 * sex.
 */
package com.sylenex.bean.entity;

/**
 * 第三方登录的结果。dsfavatar is the avatar of the third-party account.
 */
public class LoginResult {

	/**
	 * uid is text here while siteid is an int. Moving siteid between this class and beans that
	 * store it as a String, such as CommentlItem or TodayRecommend, needs a conversion.
	 */
	private String uid;
	/**
	 * siteid, dsfid and sex are ints and read 0 when never set, while uid, tel and the other
	 * strings read null.
	 */
	private int siteid;
	private String tel;
	private String nickname;
	private String dsfavatar;
	private String username;
	private String password;
	private int dsfid;
	private int sex;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSiteid() {
		return siteid;
	}

	public void setSiteid(int siteid) {
		this.siteid = siteid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDsfavatar() {
		return dsfavatar;
	}

	public void setDsfavatar(String dsfavatar) {
		this.dsfavatar = dsfavatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDsfid() {
		return dsfid;
	}

	public void setDsfid(int dsfid) {
		this.dsfid = dsfid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
