package com.sylenex.bean.entity;

/**
 * 话题。
 */
public class Topic {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
