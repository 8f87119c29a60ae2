package com.sylenex.model.entity;

/**
 * 帖子的一张图片。
 */
public class Attachment {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
