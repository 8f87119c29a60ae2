// Stand-in for the RongCloud IM SDK's io.rong.imlib.RongIMClient. There is no RongCloud server here: messages and
// conversations live in memory, kept per user, for as long as the process runs (init starts it empty).
// connect(token, callback) makes the token's user the current one: the user id is the token's text before
// its first ':' (the whole token when it has none). A message the current user sends goes into the current
// user's conversation with the recipient and, counted as unread, into the recipient's conversation with the
// sender. deliver(senderUserId, targetUserId, content) is the receive path: it files a message from someone
// else and, when the recipient is the current user, hands it to the OnReceiveMessageListener. Reading a
// conversation with getLatestMessages marks it read. Callbacks run on the calling thread.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN(-1), NOT_CONNECTED(-2);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static abstract class ResultCallback<T> {

		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	/** onSuccess gets the connected user id; onTokenIncorrect is called for an empty token. */
	public static abstract class ConnectCallback extends ResultCallback<String> {

		public abstract void onTokenIncorrect();
	}

	public static abstract class SendMessageCallback {

		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class SendImageMessageCallback {

		public abstract void onAttached(Message message);

		public abstract void onProgress(Message message, int progress);

		public abstract void onSuccess(Message message);

		public abstract void onError(Message message, ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {

		/** left: how many more messages are still to come in this batch. */
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {

		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public interface ConnectionStatusListener {

		enum ConnectionStatus {
			CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	/** A conversation's summary and its messages, oldest first. */
	private static class Entry {
		final Conversation conversation = new Conversation();
		final List<Message> messages = new ArrayList<Message>();
	}

	private static final Object lock = new Object();
	private static RongIMClient client;
	/** user id -> (target id -> conversation) */
	private static final Map<String, Map<String, Entry>> store = new HashMap<String, Map<String, Entry>>();
	private static String currentUserId;
	private static int nextMessageId = 1;
	private static OnReceiveMessageListener receiveMessageListener;
	private static OnReceivePushMessageListener receivePushMessageListener;
	private static ConnectionStatusListener connectionStatusListener;

	private RongIMClient() {
	}

	/** Starts the SDK for this process: no user connected, no messages. */
	public static void init(Context context) {
		// Everything filed so far is lost here and when the process ends; RongCloud's SDK keeps a
		// user's messages in a local database across runs.
		synchronized (lock) {
			store.clear();
			currentUserId = null;
			nextMessageId = 1;
		}
	}

	public static RongIMClient getInstance() {
		synchronized (lock) {
			if (client == null) {
				client = new RongIMClient();
			}
			return client;
		}
	}

	/**
	 * Connects the token's user (the text before the token's first ':', or the whole token), reports
	 * CONNECTED to the connection status listener and calls callback.onSuccess(userId).
	 */
	public static RongIMClient connect(String token, ConnectCallback callback) {
		// The user is connected before connect returns, with no network step; RongCloud's connect
		// checks the token with its server and calls back later.
		RongIMClient instance = getInstance();
		if (token == null || token.length() == 0) {
			if (callback != null) {
				callback.onTokenIncorrect();
			}
			return instance;
		}
		int colon = token.indexOf(':');
		String userId = colon < 0 ? token : token.substring(0, colon);
		ConnectionStatusListener statusListener;
		synchronized (lock) {
			currentUserId = userId;
			statusListener = connectionStatusListener;
		}
		if (statusListener != null) {
			statusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		}
		if (callback != null) {
			callback.onSuccess(userId);
		}
		return instance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		synchronized (lock) {
			receiveMessageListener = listener;
		}
	}

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		synchronized (lock) {
			receivePushMessageListener = listener;
		}
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		synchronized (lock) {
			connectionStatusListener = listener;
		}
	}

	private static Map<String, Entry> conversationsOf(String userId) {
		Map<String, Entry> map = store.get(userId);
		if (map == null) {
			map = new LinkedHashMap<String, Entry>();
			store.put(userId, map);
		}
		return map;
	}

	private static Entry entry(String userId, String targetId) {
		Map<String, Entry> map = conversationsOf(userId);
		Entry entry = map.get(targetId);
		if (entry == null) {
			entry = new Entry();
			entry.conversation.setConversationType(Conversation.ConversationType.PRIVATE);
			entry.conversation.setTargetId(targetId);
			map.put(targetId, entry);
		}
		return entry;
	}

	/** Sets the conversation's latest message fields from its last stored message. */
	private static void updateLatest(Entry entry) {
		Conversation conversation = entry.conversation;
		if (entry.messages.isEmpty()) {
			conversation.setLatestMessageId(0);
			conversation.setLatestMessage(null);
			conversation.setSentTime(0);
			conversation.setReceivedTime(0);
		} else {
			Message last = entry.messages.get(entry.messages.size() - 1);
			conversation.setLatestMessageId(last.getMessageId());
			conversation.setLatestMessage(last.getContent());
			conversation.setSentTime(last.getSentTime());
			conversation.setReceivedTime(last.getReceivedTime());
		}
	}

	private static int flagOf(MessageContent content) {
		MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
		return tag == null ? MessageTag.ISPERSISTED | MessageTag.ISCOUNTED : tag.flag();
	}

	/**
	 * Files a message into owner's conversation with the message's target id, per its MessageTag: kept
	 * when ISPERSISTED, unread count raised when counted and counted is true.
	 */
	private static void file(String ownerId, Message message, boolean counted) {
		int flag = flagOf(message.getContent());
		if ((flag & MessageTag.ISPERSISTED) == 0) {
			return;
		}
		Entry entry = entry(ownerId, message.getTargetId());
		entry.messages.add(message);
		updateLatest(entry);
		if (counted && (flag & MessageTag.ISCOUNTED) != 0) {
			entry.conversation.setUnreadMessageCount(entry.conversation.getUnreadMessageCount() + 1);
		}
	}

	private static Message newMessage(String targetId, String senderUserId, MessageContent content, long time) {
		Message message = new Message();
		message.setConversationType(Conversation.ConversationType.PRIVATE);
		message.setTargetId(targetId);
		message.setSenderUserId(senderUserId);
		message.setContent(content);
		message.setSentTime(time);
		message.setReceivedTime(time);
		message.setMessageId(nextMessageId++);
		return message;
	}

	/** Stores a message from the current user to targetId (and the recipient's copy); null when not connected. */
	private static Message keepSent(String targetId, MessageContent content) {
		synchronized (lock) {
			if (currentUserId == null) {
				return null;
			}
			if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
				ImageMessage image = (ImageMessage) content;
				image.setRemoteUri(image.getLocalUri());
			}
			long now = System.currentTimeMillis();
			Message message = newMessage(targetId, currentUserId, content, now);
			file(currentUserId, message, false);
			if (!targetId.equals(currentUserId)) {
				Message copy = newMessage(currentUserId, currentUserId, content, now);
				copy.setMessageId(message.getMessageId());
				file(targetId, copy, true);
			}
			return message;
		}
	}

	/**
	 * type and pushContent are not read: every message is filed as PRIVATE and no push is sent,
	 * where RongCloud uses pushContent for the recipient's push notification.
	 */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, SendMessageCallback callback) {
		Message message = keepSent(targetId, content);
		if (callback == null) {
			return;
		}
		if (message == null) {
			callback.onError(-1, ErrorCode.NOT_CONNECTED);
		} else {
			callback.onSuccess(message.getMessageId());
		}
	}

	public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, SendImageMessageCallback callback) {
		// No upload happens: the image's remote URI is its local one (set in keepSent) and
		// progress jumps straight to 100, where RongCloud uploads the file and reports progress
		// step by step.
		Message message = keepSent(targetId, content);
		if (callback == null) {
			return;
		}
		if (message == null) {
			Message failed = new Message();
			failed.setConversationType(type);
			failed.setTargetId(targetId);
			failed.setContent(content);
			callback.onError(failed, ErrorCode.NOT_CONNECTED);
		} else {
			callback.onAttached(message);
			callback.onProgress(message, 100);
			callback.onSuccess(message);
		}
	}

	/**
	 * The receive path: a message from senderUserId arrives for targetUserId. It is filed, counted as
	 * unread, in targetUserId's conversation with senderUserId; when targetUserId is the connected user
	 * the OnReceiveMessageListener gets it (left = 0), on the calling thread.
	 */
	public static Message deliver(String senderUserId, String targetUserId, MessageContent content) {
		Message message;
		OnReceiveMessageListener listener = null;
		synchronized (lock) {
			message = newMessage(senderUserId, senderUserId, content, System.currentTimeMillis());
			file(targetUserId, message, true);
			if (targetUserId != null && targetUserId.equals(currentUserId)) {
				listener = receiveMessageListener;
			}
		}
		if (listener != null) {
			listener.onReceived(message, 0);
		}
		return message;
	}

	/**
	 * The last count messages of the current user's conversation with targetId, oldest first (empty when
	 * there are none). Reading them marks the conversation read.
	 */
	public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		synchronized (lock) {
			List<Message> result = new ArrayList<Message>();
			if (currentUserId == null) {
				return result;
			}
			Entry entry = conversationsOf(currentUserId).get(targetId);
			if (entry == null || count <= 0) {
				return result;
			}
			int from = Math.max(0, entry.messages.size() - count);
			result.addAll(entry.messages.subList(from, entry.messages.size()));
			// RongCloud's getLatestMessages leaves the unread count alone; there the app clears it
			// with its own call such as clearMessagesUnreadStatus.
			entry.conversation.setUnreadMessageCount(0);
			return result;
		}
	}

	/**
	 * Up to count messages of the current user's conversation with targetId that are older than the
	 * message oldestMessageId (the newest ones when oldestMessageId is -1), oldest first.
	 */
	public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId,
			int oldestMessageId, int count) {
		synchronized (lock) {
			List<Message> result = new ArrayList<Message>();
			if (currentUserId == null) {
				return result;
			}
			Entry entry = conversationsOf(currentUserId).get(targetId);
			if (entry == null || count <= 0) {
				return result;
			}
			for (Message message : entry.messages) {
				if (oldestMessageId == -1 || message.getMessageId() < oldestMessageId) {
					result.add(message);
				}
			}
			return new ArrayList<Message>(result.subList(Math.max(0, result.size() - count), result.size()));
		}
	}

	/** The current user's conversation with targetId, null when there is none. */
	public Conversation getConversation(Conversation.ConversationType type, String targetId) {
		synchronized (lock) {
			if (currentUserId == null) {
				return null;
			}
			Entry entry = conversationsOf(currentUserId).get(targetId);
			return entry == null ? null : entry.conversation;
		}
	}

	/** The current user's conversations, newest first. */
	public List<Conversation> getConversationList() {
		synchronized (lock) {
			List<Conversation> result = new ArrayList<Conversation>();
			if (currentUserId == null) {
				return result;
			}
			for (Entry entry : conversationsOf(currentUserId).values()) {
				result.add(entry.conversation);
			}
			Collections.sort(result, new Comparator<Conversation>() {
				@Override
				public int compare(Conversation a, Conversation b) {
					return a.getSentTime() < b.getSentTime() ? 1 : a.getSentTime() > b.getSentTime() ? -1 : 0;
				}
			});
			return result;
		}
	}

	public int getUnreadCount(Conversation.ConversationType type, String targetId) {
		Conversation conversation = getConversation(type, targetId);
		return conversation == null ? 0 : conversation.getUnreadMessageCount();
	}

	public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		synchronized (lock) {
			Conversation conversation = getConversation(type, targetId);
			if (conversation == null) {
				return false;
			}
			conversation.setUnreadMessageCount(0);
			return true;
		}
	}

	/** Deletes the current user's messages with these ids, then calls onSuccess(true). */
	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		boolean connected;
		synchronized (lock) {
			connected = currentUserId != null;
			if (connected) {
				for (Entry entry : conversationsOf(currentUserId).values()) {
					boolean changed = false;
					for (Iterator<Message> it = entry.messages.iterator(); it.hasNext();) {
						int id = it.next().getMessageId();
						for (int messageId : messageIds) {
							if (id == messageId) {
								it.remove();
								changed = true;
								break;
							}
						}
					}
					if (changed) {
						updateLatest(entry);
					}
				}
			}
		}
		answer(callback, connected);
	}

	/** Empties the current user's conversation with targetId (it stays in the list), then onSuccess(true). */
	public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		boolean connected;
		synchronized (lock) {
			connected = currentUserId != null;
			if (connected) {
				Entry entry = conversationsOf(currentUserId).get(targetId);
				if (entry != null) {
					entry.messages.clear();
					entry.conversation.setUnreadMessageCount(0);
					updateLatest(entry);
				}
			}
		}
		answer(callback, connected);
	}

	/** Removes the current user's conversation with targetId and its messages, then onSuccess(true). */
	public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		boolean connected;
		synchronized (lock) {
			connected = currentUserId != null;
			if (connected) {
				conversationsOf(currentUserId).remove(targetId);
			}
		}
		answer(callback, connected);
	}

	private static void answer(ResultCallback<Boolean> callback, boolean connected) {
		if (callback == null) {
			return;
		}
		if (connected) {
			callback.onSuccess(true);
		} else {
			callback.onError(ErrorCode.NOT_CONNECTED);
		}
	}
}
