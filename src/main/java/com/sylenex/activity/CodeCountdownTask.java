/*
 * Each timer tick moves to the UI thread and counts codeWaitSeconds down on the send-code button.
 */
package com.sylenex.activity;

import com.sylenex.R;

import java.util.TimerTask;

/**
 * 短信验证码倒计时：每秒显示剩余秒数，结束后按钮恢复可用，等待秒数复位为30
 */
public class CodeCountdownTask extends TimerTask {

	private final ModificationNickActivity activity;

	public CodeCountdownTask(ModificationNickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.codeWaitSeconds <= 0) {
					// Example: starting at 30, ticks show 30 down to 1, and the tick after
					// reaching 0 stops the task. Resetting codeWaitSeconds to 30 readies the next
					// countdown.
					cancel();
					activity.codeWaitSeconds = 30;
					activity.sendCodeButton.setEnabled(true);
					activity.sendCodeButton.setBackgroundResource(R.drawable.code_btn_bg);
					activity.sendCodeButton.setText("重新获取");
				} else {
					activity.sendCodeButton.setText(activity.codeWaitSeconds + "秒后重新获取");
					activity.codeWaitSeconds--;
				}
			}
		});
	}
}
