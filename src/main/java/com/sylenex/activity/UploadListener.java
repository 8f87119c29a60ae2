/*
 * Chains a post's pictures one after another. When the task for picIndex completes, the picture at
 * path is compressed to the app's upload level, read back as bytes and uploaded with the token at
 * the same index in tks. handleImage is then called for the next index. A picture that cannot be
 * read stops the chain.
 */
package com.sylenex.activity;

import com.common.lib.util.Logger;
import com.framework.core.task.ITask;
import com.framework.core.task.ThreadTask;

import java.util.List;

/**
 * 发帖时处理第 picIndex 张图片：压缩、读出后用 tks 中同位置的上传凭证上传，再接着处理下一张，
 * 所以压缩一张一张进行，上传可以同时进行。图片读不出来时停下，按钮变为“重试”。
 */
public class UploadListener implements ThreadTask.ITaskListener {

	private final PublishTopicActivity activity;
	private final int picIndex;
	private final String path;
	private final List<String> tks;

	public UploadListener(PublishTopicActivity activity, int picIndex, String path, List<String> tks) {
		this.activity = activity;
		this.picIndex = picIndex;
		this.path = path;
		this.tks = tks;
	}

	@Override
	public void onTaskStart() {
		Logger.e(activity.TAG, "onTaskStart picIndex = " + picIndex);
	}

	@Override
	public void onTaskRuning(int progress) {
		// picIndex counts from zero, so index 1 of three tokens shows 2/3, followed by the
		// progress percent in brackets.
		activity.showLoadMsgDialog(false, "正在上传……" + (picIndex + 1) + "/" + tks.size() + "(" + progress + "%)");
	}

	@Override
	public void onTaskFinished(ThreadTask.State state, ITask task) {
		// After the user cancels, or when the task ends in any state other than COMPLETED, nothing
		// more happens and the chain stops here.
		if (activity.cancelled || state != ThreadTask.State.COMPLETED) {
			return;
		}
		String localPath = activity.compressImage(path, activity.app.getUploadImgLevel(activity));
		byte[] bytes = activity.readLocalImage(localPath);
		if (bytes == null) {
			activity.dismissLoadDialog();
			activity.showRetry(false);
			activity.showToast("第 " + (picIndex + 1) + "张 图片读取失败，请重试！");
			return;
		}
		activity.uploadPicBytes(bytes, picIndex, tks.get(picIndex));
		// Only indexes below tks.size() are started, so the last picture ends the chain.
		if (picIndex + 1 < tks.size()) {
			activity.handleImage(tks, picIndex + 1);
		}
	}
}
