/*
 * On each tap of send, either resumes a failed multi-picture upload or starts a fresh submit.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 发帖界面的“发送”：上传中断（按钮显示“重试”）且还有图片未传完时，接着上传未完成的图片；
 * 否则检查内容后发送。
 */
public class SubmitClickListener implements View.OnClickListener {

	private final PublishTopicActivity activity;

	public SubmitClickListener(PublishTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.retrying && activity.tokenUploadState != null && activity.hasFailedToken()) {
			// retrying is cleared before resuming, so the upload callbacks show progress again.
			activity.retrying = false;
			activity.retryUpload();
		} else {
			activity.submit();
		}
	}
}
