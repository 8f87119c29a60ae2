/*
 * Holds one chat message as strings plus two int flags, comMeg and msgType.
 */
package com.sylenex.bean;

/**
 * 一条聊天消息。comMeg is 1 for a received message and 0 for a sent one, received unless set (the
 * chat screen lists the unread messages, all received, without setting it); msgType 1 is text and
 * 2 an image (img is the thumbnail, dataImg the picture).
 */
public class MessageItem {

	private String name;
	/**
	 * The initializer runs before any setter, so only an explicit setComMeg(0) turns an item into
	 * a sent one.
	 */
	private int comMeg = 1;
	/**
	 * Defaults to 0, which is neither text nor image, until setMsgType is called.
	 */
	private int msgType;
	private String date;
	private String message;
	private String headImg;
	private String img;
	private String dataImg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the int flag despite its is- prefix, so callers compare it with 1 or 0 rather than
	 * using it as a boolean.
	 */
	public int isComMeg() {
		return comMeg;
	}

	public void setComMeg(int comMeg) {
		this.comMeg = comMeg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDataImg() {
		return dataImg;
	}

	public void setDataImg(String dataImg) {
		this.dataImg = dataImg;
	}
}
