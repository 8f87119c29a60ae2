/*
 * Only closes the prompt it was built with; no voice code is requested and no countdown starts.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 语音验证码提示框的“取消”：关闭提示框
 */
public class VoiceCallCancelListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public VoiceCallCancelListener(ChangePhoneActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
