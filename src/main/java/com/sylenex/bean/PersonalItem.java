/*
 * Holds one chat-list entry: the other user, their latest message and an unread count. It sorts so
 * that the entry with the latest message comes first.
 */
package com.sylenex.bean;

public class PersonalItem implements Comparable<PersonalItem> {
	private User user;
	private MessageItem lastestMessage; // 显示在聊天界面列表中
	private int newMessageNum = 0; // 消息提醒

	public PersonalItem() {

	}

	/**
	 * Builds a new User and MessageItem from the given fields; the no-argument constructor leaves
	 * both null until the setters run.
	 */
	public PersonalItem(String userId, String name, String icon,
			String time, int num, String message) {

		user = new User();
		user.setId(userId);
		user.setScreen_name(name);
		user.setProfile_image_url(icon);

		lastestMessage = new MessageItem();
		lastestMessage.setDate(time);
		lastestMessage.setMessage(message);

		this.newMessageNum = num;

	}

	public User getUser() {
		return user;
	}

	public void setUser(User mUser) {
		this.user = mUser;
	}

	public MessageItem getLastestMessage() {
		return lastestMessage;
	}

	public void setLastestMessage(MessageItem lastestMessage) {
		this.lastestMessage = lastestMessage;
	}

	public int getNewMessageNum() {
		return newMessageNum;
	}

	public void setNewMessageNum(int newMessageNum) {
		this.newMessageNum = newMessageNum;
	}

	/**
	 * Subtracts this date from the other one, so larger dates sort first: with dates 200 and 100,
	 * the item at 200 gets 100 - 200 = -100 and goes ahead. Both dates must be integer strings, or
	 * parseInt throws.
	 */
	@Override
	public int compareTo(PersonalItem another) {

		return Integer.parseInt(another.getLastestMessage().getDate())
				- Integer.parseInt(this.getLastestMessage().getDate());
	}
}
