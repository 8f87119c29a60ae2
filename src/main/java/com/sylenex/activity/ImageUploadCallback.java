/*
 * Forms a chain of tasks. Each finished task reads one picture, hands its bytes to
 * ThemeDetailActivity.uploadBytes with the token at the same index, and schedules a new task for
 * the next index. The shared uploadFailed flag breaks the chain: once one step fails, every later
 * step returns at once.
 */
package com.sylenex.activity;

import com.framework.core.task.ITask;
import com.framework.core.task.ListenerTask;
import com.framework.core.task.TaskExecutor;
import com.framework.core.task.ThreadTask;
import com.sylenex.util.FileUtil;

import java.util.List;

/**
 * Prepares the reply's picture at currentHandleIndex (scaled, compressed) and uploads it with the
 * upload token at the same index of tokens, then goes on with the next picture. So the pictures
 * are prepared one after the other while their uploads may run at the same time.
 */
public class ImageUploadCallback implements ThreadTask.ITaskListener {

	private final ThemeDetailActivity activity;
	private final int currentHandleIndex;
	private final String path;
	private final List<String> tokens;

	public ImageUploadCallback(ThemeDetailActivity activity, int currentHandleIndex, String path,
			List<String> tokens) {
		this.activity = activity;
		this.currentHandleIndex = currentHandleIndex;
		this.path = path;
		this.tokens = tokens;
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskRuning(int progress) {
	}

	@Override
	public void onTaskFinished(ThreadTask.State state, ITask task) {
		// The chain also stops when the screen is closing.
		if (activity.isFinishing() || activity.uploadFailed) {
			return;
		}
		byte[] bytes = FileUtil.getloadImage(path);
		// A picture that cannot be read, or more pictures than tokens, fails the whole reply. The
		// flag is set, the dialog closes and the send button becomes clickable again.
		if (bytes == null || currentHandleIndex >= tokens.size()) {
			activity.uploadFailed = true;
			activity.dismissLoadDialog();
			activity.showToast("图片上传失败，请重试！");
			activity.sendButton.setClickable(true);
			return;
		}
		activity.uploadBytes(bytes, currentHandleIndex, tokens.get(currentHandleIndex));
		int next = currentHandleIndex + 1;
		// With uploadTotal 3, indexes 0, 1 and 2 run; at index 2 next is 3 and the chain ends. The
		// selectedImages check keeps get(next) in range.
		if (next < activity.uploadTotal && next < activity.selectedImages.size()) {
			ListenerTask nextTask = new ListenerTask();
			nextTask.setListener(new ImageUploadCallback(activity, next, activity.selectedImages.get(next), tokens));
			TaskExecutor.getInstance().execute(nextTask);
		}
	}
}
