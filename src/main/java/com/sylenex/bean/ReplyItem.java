/*
 * Holds one recent reply and makes lists of replies sortable through compareTo.
 */
package com.sylenex.bean;

/**
 * 最近回复。Sorting puts the newest reply (the greatest time string) first.
 */
public class ReplyItem implements Comparable<ReplyItem> {

	private String icon;
	private String nickName;
	private String replyTime;
	private String replyContent;
	private String tid;

	public ReplyItem() {

	}

	/**
	 * The time and message parameters are stored in replyTime and replyContent.
	 */
	public ReplyItem(String icon, String nickName, String time, String message, String tid) {
		this.icon = icon;
		this.nickName = nickName;
		this.replyTime = time;
		this.replyContent = message;
		this.tid = tid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Override
	public int compareTo(ReplyItem another) {
		// Compares the other item's time against this one's, which reverses natural string order.
		// With this at "0930" and another at "1015" the result is positive, so this item sorts
		// after the later one. The comparison is character by character, not on parsed time, and a
		// null replyTime on either side throws NullPointerException.
		return another.getReplyTime().compareTo(this.getReplyTime());
	}
}
