/*
 * Only dismisses the given dialog. The publish screen keeps its input, and any upload in progress
 * keeps running.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * “确定要取消发帖？”的取消：关掉对话框，继续编辑。
 */
public class CancelDismissListener implements View.OnClickListener {

	private final PublishTopicActivity activity;
	private final AlertDialog dialog;

	public CancelDismissListener(PublishTopicActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
