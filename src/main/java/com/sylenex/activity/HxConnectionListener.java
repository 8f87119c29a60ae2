/*
 * Acts only on Easemob disconnects with codes 206 and 207. It records the conflict on AppManager
 * and, on the UI thread, logs out unless MainActivity is finishing. Other disconnect codes are
 * ignored.
 */
package com.sylenex.activity;

import com.easemob.EMConnectionListener;
import com.sylenex.util.AppManager;

/**
 * 环信连接状态：账号在别处登录（206）或被移除（207）时退出登录，回到登录页
 */
public class HxConnectionListener implements EMConnectionListener {

	/** 环信错误码：账号在其他设备登录 */
	private static final int CONNECTION_CONFLICT = 206;
	/** 环信错误码：账号已被移除 */
	private static final int USER_REMOVED = 207;

	private final MainActivity activity;

	public HxConnectionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected(int error) {
		if (error != CONNECTION_CONFLICT && error != USER_REMOVED) {
			return;
		}
		// 不在前台时由onResume根据isConflict退出
		AppManager.getInstance().isConflict = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing activity skips logoutHX; the isConflict flag set above still records
				// the conflict.
				if (!activity.isFinishing()) {
					activity.logoutHX(false);
				}
			}
		});
	}
}
