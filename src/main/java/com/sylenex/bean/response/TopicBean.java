/*
 * Wraps the topic square's post list. The list is null until set, and the getter returns it
 * unchanged.
 */
package com.sylenex.bean.response;

import java.util.List;
import com.sylenex.bean.entity.TopicDetail;

/**
 * 话题广场的帖子列表。
 */
public class TopicBean {

	private List<TopicDetail> topicThreadList;

	public List<TopicDetail> getTopicThreadList() {
		return topicThreadList;
	}

	public void setTopicThreadList(List<TopicDetail> topicThreadList) {
		this.topicThreadList = topicThreadList;
	}
}
