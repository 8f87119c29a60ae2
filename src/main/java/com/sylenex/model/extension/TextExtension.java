/*
 * Single-field holder; content is stored and returned unchanged, and reads null until it is set.
 */
package com.sylenex.model.extension;

/**
 * 文字消息的扩展字段。
 */
public class TextExtension {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
