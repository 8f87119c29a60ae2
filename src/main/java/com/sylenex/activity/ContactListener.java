/*
 * Listens for Easemob contact changes but acts only on deletions, removing each deleted username's
 * conversation through MainActivity.doDeletConversion. The other callbacks do nothing.
 */
package com.sylenex.activity;

import com.easemob.chat.EMContactListener;

import java.util.List;

/**
 * 环信联系人变化：被删除的联系人的会话一起删除，其余变化不用处理（应用不用环信好友）
 */
public class ContactListener implements EMContactListener {

	private final MainActivity activity;

	public ContactListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContactAdded(List<String> usernames) {
	}

	@Override
	public void onContactDeleted(final List<String> usernames) {
		// Posted to the UI thread so the conversation removal runs on the thread that owns the
		// screen's views.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String username : usernames) {
					activity.doDeletConversion(username);
				}
			}
		});
	}

	@Override
	public void onContactInvited(String username, String reason) {
	}

	@Override
	public void onContactAgreed(String username) {
	}

	@Override
	public void onContactRefused(String username) {
	}
}
