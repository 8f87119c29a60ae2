// Stand-in for the RongCloud IM SDK's io.rong.imlib.model.Message: one stored message (its conversation,
// sender, id, times and content). Parcelable, content included, so it can travel in an Intent.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds no object name, message direction, sent or received status or extra, all of which the
 * SDK's Message carries.
 */
public class Message implements Parcelable {

	private Conversation.ConversationType conversationType;
	private String targetId;
	private int messageId;
	private String senderUserId;
	private MessageContent content;
	private long sentTime;
	private long receivedTime;

	public Message() {
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	/** The other party of the conversation the message is in. */
	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	/** Milliseconds. */
	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	/** Milliseconds. */
	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(conversationType == null ? null : conversationType.name());
		dest.writeString(targetId);
		dest.writeInt(messageId);
		dest.writeString(senderUserId);
		dest.writeLong(sentTime);
		dest.writeLong(receivedTime);
		dest.writeParcelable(content, flags);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {

		@Override
		public Message createFromParcel(Parcel in) {
			Message message = new Message();
			String type = in.readString();
			message.conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
			message.targetId = in.readString();
			message.messageId = in.readInt();
			message.senderUserId = in.readString();
			message.sentTime = in.readLong();
			message.receivedTime = in.readLong();
			message.content = in.readParcelable(Message.class.getClassLoader());
			return message;
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
