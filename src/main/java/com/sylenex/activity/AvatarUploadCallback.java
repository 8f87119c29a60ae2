/*
 * Receives the result of the avatar upload started by the nickname screen and carries that
 * screen's registration on from it.
 */
package com.sylenex.activity;

import com.common.lib.util.Logger;
import com.sylenex.util.AppUtils;
import com.upload.core.storage.OnUploadListener;

import org.json.JSONArray;

/**
 * 头像上传结果：成功后把头像地址放进avatarArray并提交注册信息，失败则提示重试
 */
public class AvatarUploadCallback implements OnUploadListener {

	private final ModificationNickActivity activity;

	public AvatarUploadCallback(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUploadSuccess(String key) {
		Logger.e("ModificationNickActivity", "avatar uploaded: " + key);
		// A new array each time, so a repeated upload never sends two avatar URLs.
		activity.avatarArray = new JSONArray();
		activity.avatarArray.put(AppUtils.getAvatarURL(key));
		// 加载框在上传时已经显示，提交时不再显示，1002返回时关闭
		activity.submitUserInfo(false);
	}

	@Override
	public void onUploadProgress(String key, double percent) {
	}

	@Override
	public void onUploadError(String key, int code, String message) {
		Logger.e("ModificationNickActivity", "avatar upload failed: " + code + " " + message);
		// On failure the dialog is closed and the registration is not submitted.
		activity.dismissLoadDialog();
		activity.showToast("头像上传失败，请重试！");
	}
}
