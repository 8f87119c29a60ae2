// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.util.PathUtil: where chat images are kept on disk.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

	private static PathUtil instance;

	public static synchronized PathUtil getInstance() {
		if (instance == null) {
			instance = new PathUtil();
		}
		return instance;
	}

	/** The image folder: "image" under the app's files folder (the temp folder before EMChat.init). */
	public File getImagePath() {
		File base = EMChat.getInstance().getAppContext() != null
				? EMChat.getInstance().getAppContext().getFilesDir()
				: new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(base, "image");
		dir.mkdirs();
		return dir;
	}
}
