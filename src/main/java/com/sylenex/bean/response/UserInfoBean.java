package com.sylenex.bean.response;

/**
 * 用户信息。
 */
public class UserInfoBean {

	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
