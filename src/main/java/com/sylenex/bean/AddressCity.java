/*
 * Holds only the display name of one province or city list entry.
 */
package com.sylenex.bean;

/**
 * 省/市选择列表中的一项。
 */
public class AddressCity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
