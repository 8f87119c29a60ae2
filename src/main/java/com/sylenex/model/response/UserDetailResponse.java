/*
 * Bundles the data of one user's page: UserData, PalInfo, TopicData and UserInfo2, plus two thread
 * lists. It has no logic; every setter stores its argument as given, so parts not set read null.
 */
package com.sylenex.model.response;

import java.util.List;
import com.sylenex.model.entity.PalInfo;
import com.sylenex.model.entity.ThreadItem;
import com.sylenex.model.entity.TopicData;
import com.sylenex.model.entity.UserData;
import com.sylenex.model.entity.UserInfo2;
import com.sylenex.model.entity.UserPostThread;

/**
 * 用户主页：资料、发的帖子和回复过的帖子。
 */
public class UserDetailResponse {

	private UserData userData;
	private PalInfo palInfo;
	private TopicData topicData;
	private UserInfo2 userInfo;
	/**
	 * Threads the user started, as full ThreadItem entries.
	 */
	private List<ThreadItem> userThreadList;
	/**
	 * UserPostThread holds only an id, an add time and a recommend url for each thread, not the
	 * thread's content.
	 */
	private List<UserPostThread> myPostUserThreadList;

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public PalInfo getPalInfo() {
		return palInfo;
	}

	public void setPalInfo(PalInfo palInfo) {
		this.palInfo = palInfo;
	}

	public TopicData getTopicData() {
		return topicData;
	}

	public void setTopicData(TopicData topicData) {
		this.topicData = topicData;
	}

	public UserInfo2 getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo2 userInfo) {
		this.userInfo = userInfo;
	}

	public List<ThreadItem> getUserThreadList() {
		return userThreadList;
	}

	public void setUserThreadList(List<ThreadItem> userThreadList) {
		this.userThreadList = userThreadList;
	}

	public List<UserPostThread> getMyPostUserThreadList() {
		return myPostUserThreadList;
	}

	public void setMyPostUserThreadList(List<UserPostThread> myPostUserThreadList) {
		this.myPostUserThreadList = myPostUserThreadList;
	}
}
