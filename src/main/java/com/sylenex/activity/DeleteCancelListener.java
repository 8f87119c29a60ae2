/*
 * Dismisses the dialog it was built with and nothing else, so the theme stays. The constructor
 * takes the activity alongside the dialog, matching DeleteConfirmListener.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * "取消" in the "确定删除此内容？" dialog of a theme screen: only closes the dialog.
 */
public class DeleteCancelListener implements View.OnClickListener {

	private final Activity activity;
	private final Dialog dialog;

	public DeleteCancelListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
