/*
 * Profile fields held as strings: a sex code, a birthday split into year, month and day, a city,
 * and integration. Building a date means parsing all three birthday parts and handling any that is
 * null or non-numeric.
 */
package com.sylenex.model.entity;

/**
 * 用户资料。sex "1" 男 / "2" 女; age_y, age_m, age_d the birthday; city the user's site.
 */
public class UserData {

	private String sex;
	private String age_y;
	private String age_m;
	private String age_d;
	/**
	 * City as plain text. This class does not link it to a CityVo.
	 */
	private String city;
	private String integration;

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIntegration() {
		return integration;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}
}
