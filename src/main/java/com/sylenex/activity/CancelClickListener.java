/*
 * Closes the activity's confirmDialog and does nothing else, so that dialog must already exist
 * when the click arrives.
 */
package com.sylenex.activity;

import android.view.View;

/**
 * 账号绑定确认框的“取消”：关闭确认框
 */
public class CancelClickListener implements View.OnClickListener {
	private final AccountBoundActivity activity;

	public CancelClickListener(AccountBoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmDialog.dismiss();
	}
}
