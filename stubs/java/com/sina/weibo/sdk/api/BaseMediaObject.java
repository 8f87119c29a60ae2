// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject: the common fields of a shared item
// and its thumbnail (JPEG bytes).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	/** Keeps the bitmap as JPEG bytes; a null bitmap clears the thumbnail. */
	public void setThumbImage(Bitmap bitmap) {
		thumbData = toJpeg(bitmap);
	}

	static byte[] toJpeg(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
