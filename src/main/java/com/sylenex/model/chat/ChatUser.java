/*
 * Holds both sides of a private chat. The other user has an id, a name and a picture, while the
 * current user has only a name and a picture and no id field here. All values are strings and stay
 * null until set.
 */
package com.sylenex.model.chat;

/**
 * 私聊双方：对方和自己。
 */
public class ChatUser {

	private String otherId;
	private String otherName;
	private String otherPic;
	private String myPic;
	private String myName;

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getOtherPic() {
		return otherPic;
	}

	public void setOtherPic(String otherPic) {
		this.otherPic = otherPic;
	}

	public String getMyPic() {
		return myPic;
	}

	public void setMyPic(String myPic) {
		this.myPic = myPic;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}
}
