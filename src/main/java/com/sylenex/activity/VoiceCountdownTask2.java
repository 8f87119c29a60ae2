/*
 * Timer task for the nickname screen. Each tick is posted to the UI thread, where it either shows
 * voiceWaitSeconds on voiceCodeButton and decrements it, or, at zero, ends the countdown and makes
 * the button usable again.
 */
package com.sylenex.activity;

import com.sylenex.R;

import java.util.TimerTask;

/**
 * 语音验证码倒计时：每秒显示剩余秒数，结束后按钮恢复可用，等待秒数复位为15
 */
public class VoiceCountdownTask2 extends TimerTask {

	private final ModificationNickActivity activity;

	public VoiceCountdownTask2(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.voiceWaitSeconds <= 0) {
					// cancel ends only this task's schedule. From 15 the button shows 15 down to
					// 1, and a sixteenth tick sees 0 and resets.
					cancel();
					activity.voiceWaitSeconds = 15;
					activity.voiceCodeButton.setEnabled(true);
					activity.voiceCodeButton.setBackgroundResource(R.drawable.code_btn_bg);
					activity.voiceCodeButton.setText("语音验证码");
				} else {
					activity.voiceCodeButton.setText(activity.voiceWaitSeconds + "秒");
					activity.voiceWaitSeconds--;
				}
			}
		});
	}
}
