/*
 * Each timer tick hops to the UI thread and updates the resend button of the phone-change screen
 * from smsWaitSeconds.
 */
package com.sylenex.activity;

import com.sylenex.R;

import java.util.TimerTask;

/**
 * 短信验证码倒计时：每秒显示剩余秒数，结束后按钮恢复可用，计数复位为30秒
 */
public class SmsCountdownTask extends TimerTask {

	private final ChangePhoneActivity activity;

	public SmsCountdownTask(ChangePhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.smsWaitSeconds <= 0) {
					// This cancel is the enclosing TimerTask's, since Runnable has none, so no
					// further ticks run.
					cancel();
					activity.smsWaitSeconds = 30;
					activity.resendSmsButton.setEnabled(true);
					activity.resendSmsButton.setBackgroundResource(R.drawable.bg_white_btn);
					activity.resendSmsButton.setText("重新发送");
				} else {
					// The value is shown before it is decremented: from 30 it shows 30 down to 1,
					// and the next tick resets the button.
					activity.resendSmsButton.setText(activity.smsWaitSeconds + "秒后重新发送");
					activity.smsWaitSeconds--;
				}
			}
		});
	}
}
