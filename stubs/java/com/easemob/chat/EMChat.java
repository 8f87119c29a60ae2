// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.EMChat: SDK start-up and the logged-in state.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance;

	private Context appContext;

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	/**
	 * Starts the SDK for this process. The messages live in memory only, so a new process (a new
	 * Application) starts with no user logged in and no conversations.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext();
		EMChatManager.getInstance().reset();
	}

	public Context getAppContext() {
		return appContext;
	}

	/** True from a successful login until logout. */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
