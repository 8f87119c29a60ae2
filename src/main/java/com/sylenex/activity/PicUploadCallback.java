/*
 * Listens to one picture's upload in a multi-picture post. Each instance is bound to a picture
 * index and its token, and it records its outcome in state shared on the publish screen. Whichever
 * success leaves no failed and no pending picture triggers the submit.
 */
package com.sylenex.activity;

import com.common.lib.util.Logger;
import com.upload.core.storage.OnUploadListener;

/**
 * 第 picIndex 张图片（凭证 token）上传的结果：记下图片地址，全部传完后提交帖子；失败时按钮变为“重试”。
 */
public class PicUploadCallback implements OnUploadListener {

	private final PublishTopicActivity activity;
	private final int picIndex;
	private final String token;

	public PicUploadCallback(PublishTopicActivity activity, int picIndex, String token) {
		this.activity = activity;
		this.picIndex = picIndex;
		this.token = token;
	}

	@Override
	public void onUploadSuccess(String key) {
		Logger.e(activity.TAG, "onUploadSuccess KEY = " + key);
		// After the user cancels, late callbacks change nothing.
		if (activity.cancelled) {
			return;
		}
		activity.uploadedImages.put(key);
		activity.successCount++;
		// Success is recorded both by token and by the picture's path, so the checks below see
		// this picture as done.
		activity.tokenUploadState.put(token, true);
		activity.picUploadState.put(activity.getPathByToken(token), true);
		// Uploads may finish in any order; with 3 pictures the last of the three successes
		// submits.
		if (!activity.hasFailedToken() && !activity.hasPendingPic()) {
			activity.showLoadMsgDialog(false, "正在提交……");
			activity.submitTopic();
		}
	}

	@Override
	public void onUploadProgress(String key, double percent) {
		// During a retry the progress text is left to the retry listener.
		if (!activity.cancelled && !activity.retrying) {
			// percent is a fraction: 0.42 for picture index 1 of 3 shows "2/3(42%)".
			activity.showLoadMsgDialog(false, "正在上传……" + (picIndex + 1) + "/" + activity.totalCount + "("
					+ (int) (percent * 100) + "%)");
		}
	}

	@Override
	public void onUploadError(String key, int code, String message) {
		Logger.e(activity.TAG, "onUploadError KEY = " + key + " CODE = " + code + " MSG = " + message);
		if (activity.cancelled) {
			return;
		}
		activity.dismissLoadDialog();
		activity.showRetry(false);
		// The send button becomes clickable again so the user can tap it to retry.
		activity.rightButton.setClickable(true);
		activity.showToast("第 " + (picIndex + 1) + "张 上传失败，请重试！");
	}
}
