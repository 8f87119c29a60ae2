/*
 * Closes only the phone-login voice-code dialog; no code is requested and no countdown starts.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 语音验证码对话框的取消：只关闭对话框
 */
public class VoiceDialogCancelListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public VoiceDialogCancelListener(PhoneLoginActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
