/*
 * Holds the chat credentials and nickname returned at login.
 */
package com.sylenex.bean.response;

/**
 * 聊天登录信息：rytoken for RongCloud, username/password for EaseMob.
 */
public class LoginBean {

	/**
	 * rytoken and the username/password pair are independent fields. Either may be null when its
	 * setter was never called.
	 */
	private String rytoken;
	private String username;
	private String password;
	/**
	 * nickname is stored apart from the credentials and plays no part in them.
	 */
	private String nickname;

	public String getRytoken() {
		return rytoken;
	}

	public void setRytoken(String rytoken) {
		this.rytoken = rytoken;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
