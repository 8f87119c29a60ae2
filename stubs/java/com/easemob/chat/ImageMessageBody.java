// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.ImageMessageBody: the picture of an image
// message. There is no Easemob file server here: a sent picture's remote and thumbnail addresses are the
// file:// address of the local file.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private String localUrl;
	private String remoteUrl;
	private String thumbnailUrl;

	public ImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
