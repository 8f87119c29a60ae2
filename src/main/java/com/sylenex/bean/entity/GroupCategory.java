/*
 * Names one circle category and holds its circles. groups is null until set, and the getter
 * returns that same list.
 */
package com.sylenex.bean.entity;

import java.util.List;

/**
 * 圈子分类。
 */
public class GroupCategory {

	private String title;
	private List<GroupItem> groups;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<GroupItem> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupItem> groups) {
		this.groups = groups;
	}
}
