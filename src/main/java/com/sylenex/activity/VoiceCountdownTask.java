/*
 * Run by a Timer once per tick. Each tick hops to the UI thread, because views may not be touched
 * from the timer's thread. It then either shows the seconds left on the change-phone button or, at
 * zero, cancels itself and restores the button.
 */
package com.sylenex.activity;

import com.sylenex.R;

import java.util.TimerTask;

/**
 * 语音验证码倒计时：每秒显示剩余秒数，结束后按钮恢复可用，计数复位为15秒
 */
public class VoiceCountdownTask extends TimerTask {

	private final ChangePhoneActivity activity;

	public VoiceCountdownTask(ChangePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.voiceWaitSeconds <= 0) {
					// cancel stops this TimerTask from running again. Starting from 15, the button
					// counts 15 down to 1, one per tick, and the tick after 1 finds 0 and restores
					// the button.
					cancel();
					activity.voiceWaitSeconds = 15;
					activity.voiceCallButton.setEnabled(true);
					activity.voiceCallButton.setBackgroundResource(R.drawable.bg_white_btn);
					activity.voiceCallButton.setText("语音验证码");
				} else {
					activity.voiceCallButton.setText(activity.voiceWaitSeconds + "秒后语音验证码");
					activity.voiceWaitSeconds--;
				}
			}
		});
	}
}
