// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.EMConversation: the messages between the
// logged-in user and one other user, oldest first, with their unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat
	}

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** The other user of this conversation. */
	public String getUserName() {
		return username;
	}

	public EMConversationType getType() {
		// Always Chat in this stub, unlike the Easemob SDK, whose conversations can also be group
		// chats.
		return EMConversationType.Chat;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	/** The newest message, null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
