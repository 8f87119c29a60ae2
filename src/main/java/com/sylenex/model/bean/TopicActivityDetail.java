/*
 * Bean of strings for one activity topic: title, brief and award text, two URLs, counts, an end
 * time, and one image with its size. Numeric values such as mannum, picnum, width and height are
 * stored as text, so readers must parse them and cope with null or non-numeric input. There is no
 * logic here, only getters and setters.
 */
package com.sylenex.model.bean;

/**
 * 活动话题详情。
 */
public class TopicActivityDetail {

	private String title;
	private String brief;
	private String topicActivityShareUrl;
	private String topicActivityDetailsUrl;
	private String mannum;
	private String picnum;
	private String endTime;
	/**
	 * A single String, not a list.
	 */
	private String images;
	/**
	 * Width and height of the image as text, each null until set, so sizing code needs to parse
	 * them first.
	 */
	private String width;
	private String height;
	/**
	 * The underscored getter and setter give this value the property name award_brief, unlike the
	 * camel-case fields above.
	 */
	private String award_brief;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getTopicActivityShareUrl() {
		return topicActivityShareUrl;
	}

	public void setTopicActivityShareUrl(String topicActivityShareUrl) {
		this.topicActivityShareUrl = topicActivityShareUrl;
	}

	public String getTopicActivityDetailsUrl() {
		return topicActivityDetailsUrl;
	}

	public void setTopicActivityDetailsUrl(String topicActivityDetailsUrl) {
		this.topicActivityDetailsUrl = topicActivityDetailsUrl;
	}

	public String getMannum() {
		return mannum;
	}

	public void setMannum(String mannum) {
		this.mannum = mannum;
	}

	public String getPicnum() {
		return picnum;
	}

	public void setPicnum(String picnum) {
		this.picnum = picnum;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAward_brief() {
		return award_brief;
	}

	public void setAward_brief(String award_brief) {
		this.award_brief = award_brief;
	}
}
