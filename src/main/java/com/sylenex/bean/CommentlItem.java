/*
 * Holds one comment notification, with each value kept as a String. Every field stays null until
 * its setter runs, and each getter returns exactly what was last set, with no parsing or checking
 * in between.
 */
package com.sylenex.bean;

/**
 * 评论通知。
 */
public class CommentlItem {

	/**
	 * tid, pid and pmid are stored side by side as separate strings, and nothing here links them
	 * or checks them against each other.
	 */
	private String tid;
	private String pid;
	private String pmid;
	private String web;
	/**
	 * addtime is held as text, so anything that sorts or compares notifications by it must parse
	 * it first.
	 */
	private String addtime;
	private String content;
	private String fcontent;
	private String nickname;
	private String uavatar;
	private String siteid;
	private String source;
	private String uid;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFcontent() {
		return fcontent;
	}

	public void setFcontent(String fcontent) {
		this.fcontent = fcontent;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUavatar() {
		return uavatar;
	}

	public void setUavatar(String uavatar) {
		this.uavatar = uavatar;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
