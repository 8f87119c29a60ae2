/*
 * Carries all topics, the followed topics and a topic total.
 */
package com.sylenex.bean.result;

import java.util.List;
import com.sylenex.bean.entity.Topic;

/**
 * 全部话题。topicAttention holds the topics the user follows.
 */
public class TopicListResponse {

	/**
	 * topicSum is text and is kept apart from the lists, so it need not equal topicList's size.
	 */
	private String topicSum;
	private List<Topic> topicList;
	/**
	 * The two lists are held apart, so matching a followed topic to one in topicList means
	 * comparing ids.
	 */
	private List<Topic> topicAttention;

	public String getTopicSum() {
		return topicSum;
	}

	public void setTopicSum(String topicSum) {
		this.topicSum = topicSum;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<Topic> topicList) {
		this.topicList = topicList;
	}

	public List<Topic> getTopicAttention() {
		return topicAttention;
	}

	public void setTopicAttention(List<Topic> topicAttention) {
		this.topicAttention = topicAttention;
	}
}
