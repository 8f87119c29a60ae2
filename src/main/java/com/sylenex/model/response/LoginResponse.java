/*
 * Mutable holder of a login result: the user's identity strings plus a CityVo; there is no logic,
 * and every field reads null until its setter runs.
 */
package com.sylenex.model.response;

import com.sylenex.model.entity.CityVo;

/**
 * 登录结果。site is the user's city.
 */
public class LoginResponse {

	private String uid;
	private String nickname;
	private String avatar;
	private String username;
	private String password;
	/**
	 * The getter returns the stored CityVo object itself, so changes made to it also change this
	 * response.
	 */
	private CityVo site;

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

	public CityVo getSite() {
		return site;
	}

	public void setSite(CityVo site) {
		this.site = site;
	}
}
