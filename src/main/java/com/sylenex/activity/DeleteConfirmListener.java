/*
 * Closes the dialog, then dispatches on the activity's runtime type: requestDelete for
 * ThemeDetailActivity, deleteTheme for ThemeDetailWebActivity.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * "确定" in the "确定删除此内容？" dialog of a theme screen: closes the dialog and deletes the
 * theme (ThemeDetailActivity or ThemeDetailWebActivity).
 */
public class DeleteConfirmListener implements View.OnClickListener {

	private final Activity activity;
	private final Dialog dialog;

	public DeleteConfirmListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Any other activity type only gets the dismissal.
		if (activity instanceof ThemeDetailActivity) {
			((ThemeDetailActivity) activity).requestDelete();
		} else if (activity instanceof ThemeDetailWebActivity) {
			((ThemeDetailWebActivity) activity).deleteTheme();
		}
	}
}
