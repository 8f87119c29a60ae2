/*
 * Groups circles under one category title. The list is whatever ArrayList the caller sets, held by
 * reference and null until set.
 */
package com.sylenex.bean;

import java.util.ArrayList;

/**
 * 一个圈子分类：标题和其下的圈子。
 */
public class Circles {

	private String title;
	private ArrayList<Circle> arrayList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<Circle> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Circle> arrayList) {
		this.arrayList = arrayList;
	}
}
