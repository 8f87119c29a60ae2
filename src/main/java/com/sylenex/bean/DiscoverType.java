/*
 * Groups discover entries under one category, whose id, name and sorton value are kept as strings.
 */
package com.sylenex.bean;

import java.util.ArrayList;

/**
 * 发现页的一个分类和其下的入口。
 */
public class DiscoverType {

	private String cateid;
	private String catename;
	private String sorton;
	/**
	 * The getter returns the very list given to the setter, not a copy, so adding to it changes
	 * this category. The list is null until setListDiscover runs.
	 */
	private ArrayList<Discover> listDiscover;

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getSorton() {
		return sorton;
	}

	public void setSorton(String sorton) {
		this.sorton = sorton;
	}

	public ArrayList<Discover> getListDiscover() {
		return listDiscover;
	}

	public void setListDiscover(ArrayList<Discover> listDiscover) {
		this.listDiscover = listDiscover;
	}
}
