/*
 * Holds one site: name, numeric site id, WeChat URL, point and eName. The second constructor
 * rebuilds a city from text fields.
 */
package com.sylenex.bean;

/**
 * 站点（城市）。eName is the pinyin name.
 */
public class City {

	private String name;
	private int siteId;
	private String weChatUrl;
	private String point;
	private String eName;

	public City() {

	}

	/**
	 * Builds a city from a stored row, where the site id is kept as text; it is parsed back to the
	 * int that getSiteId returns.
	 */
	public City(String name, String siteid, String wechaturl, String point, String ename) {
		this.name = name;
		// parseInt throws NumberFormatException for null or non-numeric text, e.g. "12" gives 12
		// but "" throws, so a bad stored row fails here.
		this.siteId = Integer.parseInt(siteid);
		this.weChatUrl = wechaturl;
		this.point = point;
		this.eName = ename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getWeChatUrl() {
		return weChatUrl;
	}

	public void setWeChatUrl(String weChatUrl) {
		this.weChatUrl = weChatUrl;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}
}
