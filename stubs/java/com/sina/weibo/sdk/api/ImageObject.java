// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.ImageObject: a shared picture (JPEG bytes).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = toJpeg(bitmap);
	}
}
