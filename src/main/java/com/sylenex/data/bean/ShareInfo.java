/*
 * Plain holder of the title, text and link a web page asks to share, filled through its setters;
 * every field starts as null.
 */
package com.sylenex.data.bean;

/**
 * 网页要分享的内容。
 */
public class ShareInfo {

	private String title;
	private String content;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
