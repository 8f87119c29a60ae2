/*
 * Holds one user's profile fields together with per-conversation values. For id, screen_name and
 * description, direct field access and the accessors touch the same storage, so a write through
 * either route is seen by both.
 */
package com.sylenex.bean;

/**
 * 用户实体类
 * id, screen_name and description are public: the message list reads and writes them directly.
 * The last* fields and unRead describe the user's conversation in the message list.
 */
public class User {

	public String id;
	public String screen_name;
	public String description;
	private String profile_image_url;
	private String created_at;
	// 1 男, 2 女
	private int sex;
	/**
	 * level is a String while integration is an int, so combining or comparing the two needs level
	 * parsed first.
	 */
	private String level;
	/**
	 * Like the other int fields, this reads 0 until a setter runs.
	 */
	private int integration;
	// 1 时昵称高亮
	private int userColor;
	private String location;
	/**
	 * Times here are strings. Comparing two users' lasttime or last_login_time compares
	 * characters, which follows time order only when both use the same fixed-width format.
	 */
	private String last_login_time;
	private String baiduUserId;
	/**
	 * lastMID is an int, unlike the string ids, so it reads 0 for a user with no recorded message.
	 */
	private int lastMID;
	private String lastmessage;
	private String lasttime;
	// 未读消息数
	private int unRead;

	/**
	 * Returns the same public field that other code may also write directly.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getIntegration() {
		return integration;
	}

	public void setIntegration(int integration) {
		this.integration = integration;
	}

	public int getUserColor() {
		return userColor;
	}

	public void setUserColor(int userColor) {
		this.userColor = userColor;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public String getBaiduUserId() {
		return baiduUserId;
	}

	public void setBaiduUserId(String baiduUserId) {
		this.baiduUserId = baiduUserId;
	}

	public int getLastMID() {
		return lastMID;
	}

	public void setLastMID(int lastMID) {
		this.lastMID = lastMID;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	/**
	 * The lower-case u after get and set is the name as it stands. An unset count reads 0, meaning
	 * no unread messages.
	 */
	public int getunRead() {
		return unRead;
	}

	public void setunRead(int unRead) {
		this.unRead = unRead;
	}
}
