/*
 * Holds one system message as five strings.
 */
package com.sylenex.bean;

/**
 * 系统消息。tab says what a tap does: NoProcessing, NativeJumpTopic, WebJumpTopic or JumpPage.
 */
public class SystemmesItem {

	/**
	 * tab is compared as a string, so it must match one of the listed names exactly, case
	 * included. Null or any other text matches none of them.
	 */
	private String tab;
	private String tabname;
	private String content;
	private String url;
	/**
	 * timestamp stays text, so ordering or formatting it needs parsing first.
	 */
	private String timestamp;

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public String getTabname() {
		return tabname;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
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

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
