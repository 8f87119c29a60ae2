/*
 * Holds one tab's id and display name. A tab built without setId keeps the null id.
 */
package com.sylenex.bean.entity;

/**
 * 推荐页的一个标签。id is sent as fid; null means all.
 */
public class RecommendTab {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
