/*
 * Holds one circle as nine strings. Pairs such as title/desc and gname/gdesc are stored
 * independently, and no field is filled from another.
 */
package com.sylenex.bean.entity;

/**
 * 圈子。follow is "1" when the user follows it; list_count is the follower count.
 */
public class GroupItem {

	private String gid;
	private String title;
	private String desc;
	/**
	 * The follower count is held as text. Showing it needs no conversion, but adding to it means
	 * parsing, which fails on null or non-digits.
	 */
	private String list_count;
	private String face;
	private String gname;
	private String gdesc;
	/**
	 * share_text is stored as given and is not built from the other fields.
	 */
	private String share_text;
	/**
	 * Checked against "1" by string equality, so null, "0" or any other text reads as not
	 * followed.
	 */
	private String follow;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getList_count() {
		return list_count;
	}

	public void setList_count(String list_count) {
		this.list_count = list_count;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGdesc() {
		return gdesc;
	}

	public void setGdesc(String gdesc) {
		this.gdesc = gdesc;
	}

	public String getShare_text() {
		return share_text;
	}

	public void setShare_text(String share_text) {
		this.share_text = share_text;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}
}
