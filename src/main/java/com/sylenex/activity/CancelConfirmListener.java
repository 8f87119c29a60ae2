/*
 * Abandons the post. Setting cancelled before finish makes the upload callbacks, which check that
 * flag, return without touching the closing screen.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * “确定要取消发帖？”的确定：放弃发帖，还在进行的上传不再处理，关闭界面。
 */
public class CancelConfirmListener implements View.OnClickListener {

	private final PublishTopicActivity activity;
	private final AlertDialog dialog;

	public CancelConfirmListener(PublishTopicActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.cancelled = true;
		activity.finish();
	}
}
