/*
 * Prepares the avatar for upload in three steps. The dialog is shown on the main thread, and the
 * picture is turned into bytes on a worker thread. Back on the main thread, the bytes and token go
 * to uploadAvatar, or the registration is submitted without an avatar.
 */
package com.sylenex.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 * 把头像转成字节流后上传到七牛：选了本地图片用它，否则下载第三方头像。拿不到图片时不带头像直接提交
 * （第三方登录时服务器沿用第三方头像）。
 */
public class AvatarUploadTask extends AsyncTask<Void, Void, byte[]> {

	private final ModificationNickActivity activity;
	private final String token;

	public AvatarUploadTask(ModificationNickActivity activity, String token) {
		this.activity = activity;
		this.token = token;
	}

	@Override
	protected void onPreExecute() {
		activity.showLoadMsgDialog(false, "正在上传头像…");
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		Bitmap bitmap = activity.avatarBitmap;
		// A picked local bitmap wins; the URL is downloaded only when none was picked, and
		// loadImageSync blocks, which is why it runs here.
		if (bitmap == null && !StringUtils.isEmpty(activity.avatarUrl)) {
			bitmap = ImageLoader.getInstance().loadImageSync(activity.avatarUrl);
		}
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the full picture; whatever its source format, it is re-encoded as
		// JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	@Override
	protected void onPostExecute(byte[] data) {
		if (data != null) {
			activity.uploadAvatar(data, token);
		} else {
			// Only a failed local picture is reported; when a third-party picture cannot be
			// fetched, the registration is submitted without a message.
			if (activity.avatarBitmap != null) {
				activity.showToast("头像上传失败");
			}
			activity.submitUserInfo(false);
		}
	}
}
