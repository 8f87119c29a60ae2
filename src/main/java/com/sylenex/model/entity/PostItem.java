/*
 * One floor of a thread: author fields, text, pid and uid, the stick flag, pictures as Attachment
 * objects, and nested replies as CenterReply objects in postpost. The lists are null until set, so
 * callers must tell an absent list from an empty one before iterating. Every scalar is a String.
 */
package com.sylenex.model.entity;

import java.util.List;

/**
 * 帖子的一层回复。stick is "0" for a normal floor, otherwise the floor is pinned.
 */
public class PostItem {

	private String addtime;
	private String avatar;
	private String unickname;
	/**
	 * Compared as text, so a check for "0" must use equals rather than a number.
	 */
	private String stick;
	/**
	 * This floor's pictures, or null when none were set.
	 */
	private List<Attachment> attachment;
	private String content;
	private String pid;
	private String uid;
	private String replies;
	/**
	 * Replies nested under this floor, or null when none were set.
	 */
	private List<CenterReply> postpost;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getStick() {
		return stick;
	}

	public void setStick(String stick) {
		this.stick = stick;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public List<CenterReply> getPostpost() {
		return postpost;
	}

	public void setPostpost(List<CenterReply> postpost) {
		this.postpost = postpost;
	}
}
