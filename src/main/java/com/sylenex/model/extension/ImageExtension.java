/*
 * Single-field holder; imageUri is stored and returned unchanged, and reads null until it is set.
 */
package com.sylenex.model.extension;

/**
 * 图片消息的扩展字段。
 */
public class ImageExtension {

	private String imageUri;

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}
}
