/*
 * Fields of one nested reply, all held as strings, with only getters and setters. PostItem keeps a
 * list of these in postpost. A null value means it was never set, since nothing here validates or
 * fills defaults.
 */
package com.sylenex.model.entity;

/**
 * 楼中楼回复。
 */
public class CenterReply {

	/**
	 * Time kept as text. This class neither parses nor compares it.
	 */
	private String addtime;
	private String pid;
	private String pmid;
	private String uid;
	private String unickname;
	private String avatar;
	private String content;
	private String renickname;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRenickname() {
		return renickname;
	}

	public void setRenickname(String renickname) {
		this.renickname = renickname;
	}
}
