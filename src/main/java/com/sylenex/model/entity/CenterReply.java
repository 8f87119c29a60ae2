package com.sylenex.model.entity;

/**
 * 楼中楼回复。
 */
public class CenterReply {

	private String addtime;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
