/*
 * Holds one pinned post: an int pid and an isWeb flag, plus the display strings title, content,
 * tag and color.
 */
package com.sylenex.bean;

/**
 * 置顶帖。isWeb is 1 when the post opens in a web page.
 */
public class Stick {

	private int pid;
	/**
	 * Defaults to 0, so a check for 1 is false on any pinned post whose flag was never set.
	 */
	private int isWeb;
	private String title;
	private String content;
	private String tag;
	/**
	 * color is kept as raw text and is not parsed here, so a malformed value shows up only where
	 * it is applied.
	 */
	private String color;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getIsWeb() {
		return isWeb;
	}

	public void setIsWeb(int isWeb) {
		this.isWeb = isWeb;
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
