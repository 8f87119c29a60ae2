/*
 * Describes one picture attachment by a url string and two int fields.
 */
package com.sylenex.bean;

import java.io.Serializable;

/**
 * 一张图片附件。Serializable because lists of pictures travel as the "pictures" Intent extra.
 */
public class Pictrue implements Serializable {

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
	 * fields can stop older serialized pictures from reading back.
	 */
	private String url;
	/**
	 * w and h read 0 until their setters run.
	 */
	private int w;
	private int h;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}
