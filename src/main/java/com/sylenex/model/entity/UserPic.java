/*
 * Mutable holder with no logic: each getter returns exactly what its setter stored, and picNum
 * reads 0 until it is set.
 */
package com.sylenex.model.entity;

/**
 * 活动参与者的图片和他发的图片数。
 */
public class UserPic {

	private String url;
	private int picNum;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
}
