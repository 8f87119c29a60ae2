package com.sylenex.bean.response;

/**
 * 排行榜的一项。lid is the ranked user's uid.
 */
public class TopListItem {

	private String lid;

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}
}
