/*
 * Only closes the nickname screen's voice-code dialog; nothing is requested and no countdown is
 * started.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 语音验证码对话框的取消：只关闭对话框
 */
public class VoiceCodeCancelListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public VoiceCodeCancelListener(ModificationNickActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
