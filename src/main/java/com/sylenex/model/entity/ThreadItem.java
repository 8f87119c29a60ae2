/*
 * One thread in a user's own list: two ids (id and tid), time, text, praise and reply counts as
 * strings, a recommend_url, and its pictures. Both ids are kept side by side, and nothing here
 * links them. Fields stay null until set.
 */
package com.sylenex.model.entity;

import java.util.List;

/**
 * 用户发的帖子。
 */
public class ThreadItem {

	private String id;
	private String tid;
	private String addtime;
	private String recommend_url;
	private String content;
	private String praise;
	private String replies;
	/**
	 * Pictures of the thread, or null when none were set.
	 */
	private List<Attachment> attachment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getRecommend_url() {
		return recommend_url;
	}

	public void setRecommend_url(String recommend_url) {
		this.recommend_url = recommend_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}
}
