/*
 * Pairs an activity topic's detail with the threads under it; the two parts are set independently,
 * so either may be null.
 */
package com.sylenex.model.response;

import java.util.List;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.model.bean.TopicActivityDetail;

/**
 * 活动话题和它的帖子列表。
 */
public class ActivityTopicResponse {

	private TopicActivityDetail activityTopicData;
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show through the
	 * getter.
	 */
	private List<TopicDetail> activityTopicThreadList;

	public TopicActivityDetail getActivityTopicData() {
		return activityTopicData;
	}

	public void setActivityTopicData(TopicActivityDetail activityTopicData) {
		this.activityTopicData = activityTopicData;
	}

	public List<TopicDetail> getActivityTopicThreadList() {
		return activityTopicThreadList;
	}

	public void setActivityTopicThreadList(List<TopicDetail> activityTopicThreadList) {
		this.activityTopicThreadList = activityTopicThreadList;
	}
}
