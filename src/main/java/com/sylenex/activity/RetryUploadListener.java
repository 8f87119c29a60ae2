/*
 * Runs when a background retry task ends. When the task has completed, it compresses the original
 * picture at the app's upload quality level, reads it into bytes and uploads them again with the
 * same token. If the read fails, the retry button comes back.
 */
package com.sylenex.activity;

import com.framework.core.task.ITask;
import com.framework.core.task.ThreadTask;

/**
 * 重试一张没有传完的图片（路径 path，上传凭证 token）：压缩、读出后重新上传。
 */
public class RetryUploadListener implements ThreadTask.ITaskListener {

	private final PublishTopicActivity activity;
	private final String path;
	private final String token;

	public RetryUploadListener(PublishTopicActivity activity, String path, String token) {
		this.activity = activity;
		this.path = path;
		this.token = token;
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskRuning(int progress) {
		// The counter names the picture after those already uploaded: with 2 of 4 done it shows
		// "3/4".
		activity.showLoadMsgDialog(false, "正在上传……" + (activity.successCount + 1) + "/" + activity.totalCount + "("
				+ progress + "%)");
	}

	@Override
	public void onTaskFinished(ThreadTask.State state, ITask task) {
		// In these cases the dialog is left as it is.
		if (activity.cancelled || state != ThreadTask.State.COMPLETED) {
			return;
		}
		String localPath = activity.compressImage(path, activity.app.getUploadImgLevel(activity));
		byte[] bytes = activity.readLocalImage(localPath);
		if (bytes == null) {
			activity.dismissLoadDialog();
			activity.showRetry(false);
			// The picture number is the token's position plus one.
			activity.showToast("第 " + (activity.indexOfToken(token) + 1) + "张 图片读取失败，请重试！");
			return;
		}
		// uploadBytes finds the storage key of the picture by its token
		activity.uploadBytes(bytes, token);
	}
}
