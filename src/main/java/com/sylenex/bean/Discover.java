/*
 * Carries one discover-page entry as four plain strings that stay null until set. No field is
 * checked, so a blank url or icon passes through unchanged.
 */
package com.sylenex.bean;

/**
 * 发现页的一个入口。
 */
public class Discover {

	private String id;
	private String title;
	private String icon;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
