/*
 * Holds one reply floor: thread id, author and replied-to user, avatar, content, time, reply
 * count, level icon, highlight flag, pictures and nested replies. Nested replies are Comments too,
 * so a floor can hold a tree. The class only stores values set by callers.
 */
package com.sylenex.bean;

import java.util.ArrayList;

/**
 * 帖子的一条回复（楼层）。userId1/userName1 are the user replied to; arrayList holds the
 * replies to this floor and starts empty, so replies can be added to it directly.
 */
public class Comment {

	private String commentId;
	private String tid;
	private String userId;
	private String userName;
	private String userId1;
	private String userName1;
	private String avatar;
	private String content;
	/**
	 * Kept as the raw string it arrives as; nothing here parses it.
	 */
	private String addTime;
	// 回复数
	private int count;
	// 等级图标
	private String level_url;
	// 1 时昵称高亮
	private int userColor;
	/**
	 * Null until set, unlike arrayList, so readers must allow a floor with no picture list.
	 */
	private ArrayList<Pictrue> pictrues;
	/**
	 * getArrayList returns null only if setArrayList(null) is called. The setter swaps in the
	 * caller's list by reference rather than copying it.
	 */
	private ArrayList<Comment> arrayList = new ArrayList<Comment>();

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId1() {
		return userId1;
	}

	public void setUserId1(String userId1) {
		this.userId1 = userId1;
	}

	public String getUserName1() {
		return userName1;
	}

	public void setUserName1(String userName1) {
		this.userName1 = userName1;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLevel_url() {
		return level_url;
	}

	public void setLevel_url(String level_url) {
		this.level_url = level_url;
	}

	public int getUserColor() {
		return userColor;
	}

	public void setUserColor(int userColor) {
		this.userColor = userColor;
	}

	public ArrayList<Pictrue> getPictrues() {
		return pictrues;
	}

	public void setPictrues(ArrayList<Pictrue> pictrues) {
		this.pictrues = pictrues;
	}

	public ArrayList<Comment> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Comment> arrayList) {
		this.arrayList = arrayList;
	}
}
