/*
 * Holds a topic's title, id, images and threadnum as strings.
 */
package com.sylenex.bean.entity;

import java.io.Serializable;

/**
 * 话题。Serializable because a TopicDetail going back as an extra carries its topic.
 */
public class Topic implements Serializable {

	/**
	 * All four fields are Strings, which are Serializable, so the object writes out with no extra
	 * code. With no serialVersionUID declared, the JVM derives one from these fields.
	 */
	private String title;
	private String id;
	private String images;
	private String threadnum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getThreadnum() {
		return threadnum;
	}

	public void setThreadnum(String threadnum) {
		this.threadnum = threadnum;
	}
}
