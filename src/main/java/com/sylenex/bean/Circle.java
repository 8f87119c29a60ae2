/*
 * Holds one circle's id, parent id, title, icon, description, follow flag, thread count and topic
 * list text. It has no logic beyond its accessors. It is Serializable so whole lists of circles
 * can be passed as an Intent extra.
 */
package com.sylenex.bean;

import java.io.Serializable;

/**
 * 圈子。Serializable because lists of circles travel as the "circles" Intent extra.
 * isFollow is 1 when the user follows the circle; count is its thread count (tcount).
 */
public class Circle implements Serializable {

	private String id;
	private String pid;
	private String title;
	private String icon;
	private String description;
	/**
	 * An int flag rather than a boolean, so any value other than 1 counts as not followed.
	 */
	private int isFollow;
	private int count;
	/**
	 * Kept as one raw string; nothing here parses it.
	 */
	private String topiclist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTopiclist() {
		return topiclist;
	}

	public void setTopiclist(String topiclist) {
		this.topiclist = topiclist;
	}
}
