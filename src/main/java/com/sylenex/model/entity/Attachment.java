/*
 * Holds only the url string of one picture, so serializing it writes just that field.
 */
package com.sylenex.model.entity;

import java.io.Serializable;

/**
 * 帖子的一张图片。Serializable because a TopicDetail going back as an extra carries its pictures.
 */
public class Attachment implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
