/*
 * Pairs one topic's content with the posts under it.
 */
package com.sylenex.bean.result;

import java.util.List;
import com.sylenex.bean.entity.TopicContent;
import com.sylenex.bean.entity.TopicDetail;

/**
 * 一个话题和它的帖子列表。
 */
public class TopicThreadListResult {

	private TopicContent topicContent;
	/**
	 * Null until set. Either field may be set without the other, so readers check both before use.
	 */
	private List<TopicDetail> topicThreadList;

	public TopicContent getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(TopicContent topicContent) {
		this.topicContent = topicContent;
	}

	public List<TopicDetail> getTopicThreadList() {
		return topicThreadList;
	}

	public void setTopicThreadList(List<TopicDetail> topicThreadList) {
		this.topicThreadList = topicThreadList;
	}
}
