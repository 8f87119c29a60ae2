/*
 * Each timer tick hops to the UI thread and updates the code button of the phone login screen from
 * smsCountdown.
 */
package com.sylenex.activity;

import com.sylenex.R;

import java.util.TimerTask;

/**
 * 短信验证码倒计时：每秒显示剩余秒数，结束后按钮恢复可用，计数复位为30秒
 */
public class SmsCountdownTask2 extends TimerTask {

	private final PhoneLoginActivity activity;

	public SmsCountdownTask2(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.smsCountdown <= 0) {
					// This cancel is the enclosing TimerTask's, since Runnable has none, so no
					// further ticks run.
					cancel();
					activity.smsCountdown = 30;
					activity.smsCodeButton.setEnabled(true);
					activity.smsCodeButton.setBackgroundResource(R.drawable.code_btn_bg);
					activity.smsCodeButton.setText("重新获取");
				} else {
					// The value is shown before it is decremented: from 30 it shows 30 down to 1,
					// and the next tick resets the button.
					activity.smsCodeButton.setText(activity.smsCountdown + "秒后重新获取");
					activity.smsCountdown--;
				}
			}
		});
	}
}
