package com.sylenex.bean.model;

/**
 * 好友列表的一项。addtime is the paging cursor.
 */
public class FriendBean {

	private String addtime;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
