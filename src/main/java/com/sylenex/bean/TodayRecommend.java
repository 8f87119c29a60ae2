/*
 * Holds one item of a daily recommendation. Every field is a String that stays null until its
 * setter runs.
 */
package com.sylenex.bean;

/**
 * 今日推荐的一项。
 */
public class TodayRecommend {

	private String id;
	/**
	 * ctype and linkid pass through unchanged, and nothing here checks that they fit each other.
	 */
	private String ctype;
	private String img;
	private String linkid;
	/**
	 * orderby is text, so sorting items by it compares characters unless it is parsed first. For
	 * example, "10" sorts before "9".
	 */
	private String orderby;
	private String pid;
	private String siteid;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
