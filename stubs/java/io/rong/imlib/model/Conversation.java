// Stand-in for the RongCloud IM SDK's io.rong.imlib.model.Conversation: the summary of a conversation (the other
// party, unread count and latest message) as RongIMClient keeps it.
package io.rong.imlib.model;

public class Conversation {

	/**
	 * Only PRIVATE is defined here, unlike the SDK's enum, which also has group, discussion, chat
	 * room, customer service and system conversations.
	 */
	public enum ConversationType {
		PRIVATE
	}

	private ConversationType conversationType;
	private String targetId;
	private int unreadMessageCount;
	private int latestMessageId;
	private MessageContent latestMessage;
	private long sentTime;
	private long receivedTime;

	public Conversation() {
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public int getLatestMessageId() {
		return latestMessageId;
	}

	public void setLatestMessageId(int latestMessageId) {
		this.latestMessageId = latestMessageId;
	}

	/** The latest message's content, null when the conversation has no message. */
	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent latestMessage) {
		this.latestMessage = latestMessage;
	}

	/** Sent time of the latest message, in milliseconds. */
	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}
}
