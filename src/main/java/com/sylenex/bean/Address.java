/*
 * Holds one delivery address: id, consignee name, phone, city code, city text, street address and
 * a default flag. It has no logic beyond its accessors.
 */
package com.sylenex.bean;

/**
 * 收货地址。name holds the consignee (cname); isdefault is true for the default address.
 */
public class Address {

	private int id;
	private String name;
	private String tel;
	private String citynum;
	private String citystr;
	private String address;
	/**
	 * The getter is named isIsdefault because the bean prefix "is" is added to the field name.
	 */
	private boolean isdefault;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCitynum() {
		return citynum;
	}

	public void setCitynum(String citynum) {
		this.citynum = citynum;
	}

	public String getCitystr() {
		return citystr;
	}

	public void setCitystr(String citystr) {
		this.citystr = citystr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
}
