/*
 * Applies a command event's lock state on the UI thread. The user's islock value sets the app-wide
 * AppManager.locked flag and the cmdLockedMsg preference. The preference is emptied when the user
 * is unlocked and filled with the message, plus any unlock time, when locked.
 */
package com.sylenex.activity;

import com.sylenex.bean.cmd.CmdEvent;
import com.sylenex.bean.cmd.CmdUser;
import com.sylenex.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 在UI线程处理指令事件：按用户的禁言状态设置私信锁定，并保存锁定提示（私信界面发消息时显示）。
 * isReged为true表示是运行中收到的指令，此时立即提示用户。
 */
public class CmdEventRunnable implements Runnable {

	private final MainActivity activity;
	private final CmdEvent event;
	private final boolean isReged;

	public CmdEventRunnable(MainActivity activity, CmdEvent event, boolean isReged) {
		this.activity = activity;
		this.event = event;
		this.isReged = isReged;
	}

	@Override
	public void run() {
		// A missing event or user changes nothing, so the previous lock state and message stay.
		CmdUser user = event == null ? null : event.getUser();
		if (user == null) {
			return;
		}
		boolean locked = "1".equals(user.getIslock());
		AppManager.getInstance().locked = locked;
		if (!locked) {
			activity.spUtil.setStrPreference("cmdLockedMsg", "");
			return;
		}
		String msg = "您已被禁止发送私信";
		long lockTime = 0;
		try {
			// A missing or non-numeric locktime counts as 0, so the message then carries no unlock
			// time.
			lockTime = Long.parseLong(user.getLocktime());
		} catch (Exception e) {
			lockTime = 0;
		}
		// locktime是解除锁定的时间（秒），0表示没有期限
		if (lockTime > 0) {
			// Seconds are multiplied by 1000 to give Date its milliseconds, and the time is
			// formatted in the device's default time zone.
			msg += "，解除时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(lockTime * 1000));
		}
		activity.spUtil.setStrPreference("cmdLockedMsg", msg);
		if (isReged) {
			activity.showToast(msg);
		}
	}
}
