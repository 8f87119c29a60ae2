/*
 * Holds one topic's heading, text, images and follow state.
 */
package com.sylenex.bean.entity;

/**
 * 话题详情。follow is true when the user follows the topic.
 */
public class TopicContent {

	/**
	 * iscity is a string flag, unlike the boolean follow, so callers compare its text rather than
	 * test it directly.
	 */
	private String iscity;
	private String title;
	private String content;
	private String images;
	/**
	 * A primitive boolean, so it reads false until setFollow(true) is called.
	 */
	private boolean follow;

	public String getIscity() {
		return iscity;
	}

	public void setIscity(String iscity) {
		this.iscity = iscity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}
}
