/*
 * A site as id, title and pinyin strings. The id is text, so callers compare ids with equals and
 * parse them when a number is needed.
 */
package com.sylenex.model.entity;

/**
 * 城市（站点）。
 */
public class CityVo {

	private String id;
	private String title;
	private String pinyin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
