/*
 * Holds one ranking entry as six strings.
 */
package com.sylenex.bean.response;

/**
 * 排行榜的一项。lid is the ranked user's uid.
 */
public class TopListItem {

	private String lid;
	private String nickname;
	private String avatar;
	/**
	 * num and rank are text, so sorting entries by them compares characters. For example, "10"
	 * sorts before "2" unless they are parsed as numbers.
	 */
	private String num;
	private String rank;
	/**
	 * ulisten is a string flag compared as text. Null means it was never set.
	 */
	private String ulisten;

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getUlisten() {
		return ulisten;
	}

	public void setUlisten(String ulisten) {
		this.ulisten = ulisten;
	}
}
