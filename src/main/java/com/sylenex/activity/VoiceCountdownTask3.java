/*
 * Counts down the phone-login voice button. The timer thread only posts to the UI thread; there
 * voiceCountdown is shown and decremented, or at zero the task cancels itself and the button
 * returns.
 */
package com.sylenex.activity;

import com.sylenex.R;

import java.util.TimerTask;

/**
 * 语音验证码倒计时：每秒显示剩余秒数，结束后按钮恢复可用，计数复位为15秒
 */
public class VoiceCountdownTask3 extends TimerTask {

	private final PhoneLoginActivity activity;

	public VoiceCountdownTask3(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.voiceCountdown <= 0) {
					// Cancelling stops further ticks. A countdown from 15 shows 15 through 1 and
					// restores the button on the tick that finds 0.
					cancel();
					activity.voiceCountdown = 15;
					activity.voiceCodeButton.setEnabled(true);
					activity.voiceCodeButton.setBackgroundResource(R.drawable.code_btn_bg);
					activity.voiceCodeButton.setText("语音验证码");
				} else {
					activity.voiceCodeButton.setText(activity.voiceCountdown + "秒");
					activity.voiceCountdown--;
				}
			}
		});
	}
}
