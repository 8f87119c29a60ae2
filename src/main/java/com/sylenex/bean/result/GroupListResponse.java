/*
 * Returns all circle categories and the ids of followed circles as two separate lists.
 */
package com.sylenex.bean.result;

import java.util.List;
import com.sylenex.bean.entity.GroupCategory;

/**
 * 圈子列表。groupListen holds the ids of the circles the user follows.
 */
public class GroupListResponse {

	private List<GroupCategory> groupAll;
	/**
	 * Only ids are listed here. Deciding whether a circle is followed means checking its id
	 * against this list with String equals, and an empty list means none is followed.
	 */
	private List<String> groupListen;

	public List<GroupCategory> getGroupAll() {
		return groupAll;
	}

	public void setGroupAll(List<GroupCategory> groupAll) {
		this.groupAll = groupAll;
	}

	public List<String> getGroupListen() {
		return groupListen;
	}

	public void setGroupListen(List<String> groupListen) {
		this.groupListen = groupListen;
	}
}
