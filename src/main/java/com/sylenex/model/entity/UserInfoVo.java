/*
 * The signed-in user's profile: avatar, sex code, a birthday in three strings, and regtime.
 * regtime is in seconds, so multiply it by 1000 before using it with millisecond APIs such as
 * java.util.Date; for example, 1000 seconds becomes 1000000 ms.
 */
package com.sylenex.model.entity;

/**
 * 我的资料。sex "1" 男, "2" 女; regtime is in Unix seconds.
 */
public class UserInfoVo {

	private String avatar;
	private String sex;
	private String age_y;
	private String age_m;
	private String age_d;
	private String regtime;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge_y() {
		return age_y;
	}

	public void setAge_y(String age_y) {
		this.age_y = age_y;
	}

	public String getAge_m() {
		return age_m;
	}

	public void setAge_m(String age_m) {
		this.age_m = age_m;
	}

	public String getAge_d() {
		return age_d;
	}

	public void setAge_d(String age_d) {
		this.age_d = age_d;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
}
