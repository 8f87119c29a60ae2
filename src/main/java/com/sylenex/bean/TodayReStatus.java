/*
 * Pairs one issue's id and created_at with the recommendations in it.
 */
package com.sylenex.bean;

import java.util.ArrayList;

/**
 * 某一期的今日推荐。
 */
public class TodayReStatus {

	private String id;
	private String created_at;
	/**
	 * Null until set. getTodayRecommends returns this same list, so a caller's changes alter the
	 * issue's contents.
	 */
	private ArrayList<TodayRecommend> todayRecommends;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public ArrayList<TodayRecommend> getTodayRecommends() {
		return todayRecommends;
	}

	public void setTodayRecommends(ArrayList<TodayRecommend> todayRecommends) {
		this.todayRecommends = todayRecommends;
	}
}
