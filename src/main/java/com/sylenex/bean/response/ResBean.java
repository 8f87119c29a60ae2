/*
 * Pairs a circle with its thread list.
 */
package com.sylenex.bean.response;

import com.sylenex.bean.entity.GroupItem;
import com.sylenex.model.entity.ThreadContent;

import java.util.List;

/**
 * 圈子帖子列表的数据 (reply of request 3003). group is the circle the list belongs to;
 * groupThreadList holds the threads loaded so far, page after page.
 */
public class ResBean {

	private GroupItem group;
	/**
	 * Holds the list object passed in, and the getter returns it unchanged. Appending a page to
	 * that list in place therefore grows this ResBean's list too.
	 */
	private List<ThreadContent> groupThreadList;

	public GroupItem getGroup() {
		return group;
	}

	public void setGroup(GroupItem group) {
		this.group = group;
	}

	public List<ThreadContent> getGroupThreadList() {
		return groupThreadList;
	}

	public void setGroupThreadList(List<ThreadContent> groupThreadList) {
		this.groupThreadList = groupThreadList;
	}
}
