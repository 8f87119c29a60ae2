/*
 * Mutable holder for private-chat limit data with no logic: each getter returns what its setter
 * stored.
 */
package com.sylenex.model.response;

import java.util.List;

/**
 * 私聊限制。chart_uids and object_uids are lists of user ids.
 */
public class ChatLimitResponse {

	/**
	 * groupid, level_chart and chart_limit are ints, so they read 0 until set, while the lists and
	 * strings read null.
	 */
	private int groupid;
	private int level_chart;
	/**
	 * Both list setters keep the caller's list itself, so later changes to that list show through
	 * the getters.
	 */
	private List<String> chart_uids;
	private int chart_limit;
	private List<String> object_uids;
	/**
	 * islock and locktime are kept as strings and are never interpreted here.
	 */
	private String islock;
	private String locktime;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getLevel_chart() {
		return level_chart;
	}

	public void setLevel_chart(int level_chart) {
		this.level_chart = level_chart;
	}

	public List<String> getChart_uids() {
		return chart_uids;
	}

	public void setChart_uids(List<String> chart_uids) {
		this.chart_uids = chart_uids;
	}

	public int getChart_limit() {
		return chart_limit;
	}

	public void setChart_limit(int chart_limit) {
		this.chart_limit = chart_limit;
	}

	public List<String> getObject_uids() {
		return object_uids;
	}

	public void setObject_uids(List<String> object_uids) {
		this.object_uids = object_uids;
	}

	public String getIslock() {
		return islock;
	}

	public void setIslock(String islock) {
		this.islock = islock;
	}

	public String getLocktime() {
		return locktime;
	}

	public void setLocktime(String locktime) {
		this.locktime = locktime;
	}
}
