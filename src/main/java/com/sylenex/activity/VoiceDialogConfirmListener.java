/*
 * Closes the dialog, asks PhoneLoginActivity for a voice code, then starts the countdown
 * immediately after requestVoiceCode returns.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 语音验证码对话框的确定：请求语音验证码并开始语音倒计时
 */
public class VoiceDialogConfirmListener implements View.OnClickListener {

	private final PhoneLoginActivity activity;
	private final AlertDialog dialog;

	public VoiceDialogConfirmListener(PhoneLoginActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.requestVoiceCode();
		activity.startVoiceCountdown();
	}
}
