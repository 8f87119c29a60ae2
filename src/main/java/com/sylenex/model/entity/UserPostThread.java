/*
 * Mutable record with no logic; all three fields are strings, so addtime is kept as text and never
 * parsed here, and any field not set reads null.
 */
package com.sylenex.model.entity;

/**
 * 用户的回复所在的帖子。
 */
public class UserPostThread {

	private String id;
	private String addtime;
	private String recommend_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
