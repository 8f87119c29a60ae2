/*
 * Single-field holder; em_push_title is stored and returned unchanged, and reads null until it is
 * set.
 */
package com.sylenex.model.extension;

/**
 * 消息推送的扩展字段：推送标题。
 */
public class PushExtension {

	private String em_push_title;

	public String getEm_push_title() {
		return em_push_title;
	}

	public void setEm_push_title(String em_push_title) {
		this.em_push_title = em_push_title;
	}
}
