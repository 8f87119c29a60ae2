/*
 * Handles one retried upload in PublishTopicActivity, tied to its token. A success stores the
 * returned key and marks both the token and its picture path as done. It then submits the topic
 * when nothing has failed or is pending, or retries the next failed token. Progress and errors
 * update the dialog unless the user has cancelled.
 */
package com.sylenex.activity;

import com.common.lib.util.Logger;
import com.upload.core.storage.OnUploadListener;

/**
 * 重试上传一张图片（凭证 token）的结果：全部传完后提交帖子，还有没传完的就接着重试下一张；
 * 失败时按钮仍为“重试”。
 */
public class BytesUploadCallback implements OnUploadListener {

	private final PublishTopicActivity activity;
	private final String token;

	public BytesUploadCallback(PublishTopicActivity activity, String token) {
		this.activity = activity;
		this.token = token;
	}

	@Override
	public void onUploadSuccess(String key) {
		Logger.e(activity.TAG, "retry onUploadSuccess KEY = " + key);
		// cancelled is set by CancelConfirmListener when the post is abandoned, so late callbacks
		// leave the closing screen alone.
		if (activity.cancelled) {
			return;
		}
		activity.uploadedImages.put(key);
		activity.successCount++;
		activity.tokenUploadState.put(token, true);
		activity.picUploadState.put(activity.getPathByToken(token), true);
		// When no token has failed but pictures are still pending, this callback does nothing
		// more.
		if (!activity.hasFailedToken() && !activity.hasPendingPic()) {
			activity.showLoadMsgDialog(false, "正在提交……");
			activity.submitTopic();
		} else if (activity.hasFailedToken()) {
			activity.retryUpload();
		}
	}

	@Override
	public void onUploadProgress(String key, double percent) {
		if (!activity.cancelled) {
			// successCount + 1 is the picture being sent. With 1 of 3 done and percent 0.42, the
			// dialog reads 2/3(42%).
			activity.showLoadMsgDialog(false, "正在上传……" + (activity.successCount + 1) + "/" + activity.totalCount + "("
					+ (int) (percent * 100) + "%)");
		}
	}

	@Override
	public void onUploadError(String key, int code, String message) {
		Logger.e(activity.TAG, "retry onUploadError KEY = " + key + " CODE = " + code + " MSG = " + message);
		if (activity.cancelled) {
			return;
		}
		activity.dismissLoadDialog();
		// The loading dialog closes and the publish button is clickable again, so the user can
		// start another attempt.
		activity.showRetry(false);
		activity.rightButton.setClickable(true);
		activity.showToast("第 " + (activity.indexOfToken(token) + 1) + "张 上传失败，请重试！");
	}
}
