/*
 * Pairs an activity name with its participants' UserPic entries. The list is typed as ArrayList,
 * so the setter accepts only that class or its subclasses.
 */
package com.sylenex.model.entity;

import java.util.ArrayList;

/**
 * 帖子参与的活动和参与者的图片。
 */
public class UserAttendActivityTopicData {

	private String activityName;
	private ArrayList<UserPic> userPicData;

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public ArrayList<UserPic> getUserPicData() {
		return userPicData;
	}

	public void setUserPicData(ArrayList<UserPic> userPicData) {
		this.userPicData = userPicData;
	}
}
