// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.EMMessage: one chat message (text or image)
// with its sender, recipient, time, read state and string attributes.
package com.easemob.chat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		/**
		 * Only text and image here; the Easemob SDK also has voice, video, location, file and
		 * command messages.
		 */
		TXT, IMAGE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/** SEND for a message this user wrote, RECEIVE for one filed in from someone else. */
	public Direct direct;

	private final Type type;
	private MessageBody body;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private boolean unread;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgTime = System.currentTimeMillis();
	}

	/** A text message from the logged-in user to username; null when there is no recipient. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		if (username == null || username.length() == 0) {
			return null;
		}
		EMMessage message = new EMMessage(Type.TXT, Direct.SEND);
		message.body = new TextMessageBody(content);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.to = username;
		return message;
	}

	/**
	 * An image message from the logged-in user to username; null when there is no recipient or the
	 * file does not exist.
	 */
	public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String username) {
		// sendOriginalImage is ignored in this stub; in the Easemob SDK, false lets the picture be
		// compressed before it is sent.
		if (username == null || username.length() == 0 || filePath == null || !new File(filePath).exists()) {
			return null;
		}
		EMMessage message = new EMMessage(Type.IMAGE, Direct.SEND);
		message.body = new ImageMessageBody(new File(filePath));
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.to = username;
		return message;
	}

	/** An incoming message; set its sender, recipient and body, then hand it to EMChatManager.deliver. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.unread = true;
		return message;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public String getMsgId() {
		return msgId;
	}

	void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	/** The copy the recipient files: same id, body, time and attributes, received and unread. */
	EMMessage copyForRecipient() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.body = body;
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.unread = true;
		copy.attributes.putAll(attributes);
		return copy;
	}
}
