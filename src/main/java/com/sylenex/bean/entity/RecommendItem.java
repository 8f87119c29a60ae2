/*
 * Holds one recommendation entry as six strings.
 */
package com.sylenex.bean.entity;

/**
 * 推荐列表的一项：推荐的贴子（tid，type 1 原生贴子，4 网页贴子）、标题、图片，timestamp 是它所在推荐组的时间。
 */
public class RecommendItem {

	private String id;
	private String tid;
	/**
	 * type is compared as text, so null or any value other than the two listed matches neither
	 * kind.
	 */
	private String type;
	private String title;
	private String img;
	/**
	 * Items from one group share the same timestamp, so it cannot tell items within a group apart.
	 */
	private String timestamp;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
