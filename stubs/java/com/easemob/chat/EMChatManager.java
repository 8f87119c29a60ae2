// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.EMChatManager. There is no Easemob server here:
// the conversations live in memory, kept per user, for as long as the process runs. Logging in accepts any
// non-empty user and password. A sent message goes into the sender's conversation with the recipient and,
// as an unread received message, into the recipient's conversation with the sender, so the recipient finds
// it after logging in. deliver(EMMessage) is the receive path: it files a message that arrives from
// someone else and tells the registered event listeners. Callbacks run on the calling thread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static EMChatManager instance;

	/** user -> (other user -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;
	private String currentUserNick;
	private int nextMsgId = 1;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** Empties the store and logs out (EMChat.init: a new process). */
	synchronized void reset() {
		conversations.clear();
		eventListeners.clear();
		connectionListeners.clear();
		currentUser = null;
		currentUserNick = null;
	}

	/** The logged-in user, null when nobody is logged in. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			callback.onError(-1, "username or password is empty");
			return;
		}
		synchronized (this) {
			currentUser = username;
			currentUserNick = null;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
	}

	public void logout(EMCallBack callback) {
		logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		currentUserNick = nick;
		return currentUser != null;
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, events == null ? null : Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	private Map<String, EMConversation> store(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(user, map);
		}
		return map;
	}

	private EMConversation conversation(String user, String other) {
		Map<String, EMConversation> map = store(user);
		EMConversation conversation = map.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			map.put(other, conversation);
		}
		return conversation;
	}

	/** The logged-in user's conversation with username, created empty when there is none. */
	public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		// The type argument is ignored in this stub, so every conversation is one-to-one, unlike
		// the Easemob SDK, which uses it to pick a single or group conversation.
		return conversation(currentUser, username);
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	/** The logged-in user's conversations, by the other user's name. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(store(currentUser));
	}

	/** Removes the logged-in user's conversation with username, with its messages. */
	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		// isGroup is ignored in this stub, which keeps only one-to-one conversations; the Easemob
		// SDK uses it to tell a group conversation from a single chat.
		return store(currentUser).remove(username) != null;
	}

	/** Unread received messages over all of the logged-in user's conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : store(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends a message from the logged-in user: it is kept in the conversation with its recipient
	 * (read) and in the recipient's conversation with the sender (unread). A sent picture's remote
	 * address is its file:// address. Fails when nobody is logged in.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		boolean sent = false;
		synchronized (this) {
			if (currentUser != null) {
				message.setFrom(currentUser);
				message.direct = EMMessage.Direct.SEND;
				message.setMsgId(String.valueOf(nextMsgId++));
				if (message.getBody() instanceof ImageMessageBody) {
					ImageMessageBody body = (ImageMessageBody) message.getBody();
					String url = "file://" + body.getLocalUrl();
					body.setRemoteUrl(url);
					body.setThumbnailUrl(url);
				}
				conversation(currentUser, message.getTo()).addMessage(message);
				if (!message.getTo().equals(currentUser)) {
					conversation(message.getTo(), currentUser).addMessage(message.copyForRecipient());
				}
				sent = true;
			}
		}
		if (sent) {
			callback.onSuccess();
		} else {
			callback.onError(-1, "not logged in");
		}
	}

	/**
	 * The receive path: files a message from message.getFrom() to message.getTo() (the logged-in user
	 * when no recipient is set) as unread in the recipient's conversation with the sender. When the
	 * recipient is the logged-in user, the listeners registered for EventNewMessage get the event,
	 * on the calling thread.
	 */
	public void deliver(EMMessage message) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			if (message.getTo() == null) {
				message.setTo(currentUser);
			}
			message.direct = EMMessage.Direct.RECEIVE;
			message.setUnread(true);
			if (message.getMsgId() == null) {
				message.setMsgId(String.valueOf(nextMsgId++));
			}
			conversation(message.getTo(), message.getFrom()).addMessage(message);
			if (message.getTo() != null && message.getTo().equals(currentUser)) {
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
					if (entry.getValue() == null || entry.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
						targets.add(entry.getKey());
					}
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
	}
}
