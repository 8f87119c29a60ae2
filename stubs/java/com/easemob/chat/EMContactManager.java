// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.EMContactManager: holds the contact listener.
package com.easemob.chat;

public class EMContactManager {

	private static EMContactManager instance;

	private EMContactListener contactListener;

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}
}
