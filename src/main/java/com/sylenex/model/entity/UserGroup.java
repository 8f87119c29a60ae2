/*
 * Two image strings for a user's level. MyBean, ThreadContent and UserInfo2 each hold one of
 * these.
 */
package com.sylenex.model.entity;

/**
 * 用户等级：gimg is the level icon, sgimg the small badge.
 */
public class UserGroup {

	private String gimg;
	private String sgimg;

	public String getGimg() {
		return gimg;
	}

	public void setGimg(String gimg) {
		this.gimg = gimg;
	}

	public String getSgimg() {
		return sgimg;
	}

	public void setSgimg(String sgimg) {
		this.sgimg = sgimg;
	}
}
