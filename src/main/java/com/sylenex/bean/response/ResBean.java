package com.sylenex.bean.response;

import com.sylenex.bean.entity.GroupItem;

/**
 * 圈子帖子列表的数据。group is the circle the list belongs to.
 */
public class ResBean {

	private GroupItem group;

	public GroupItem getGroup() {
		return group;
	}

	public void setGroup(GroupItem group) {
		this.group = group;
	}
}
