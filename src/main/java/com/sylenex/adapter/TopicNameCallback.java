/*
 * Receives the id and title of the topic tapped in a TopicAdapter2 cell.
 */
package com.sylenex.adapter;

/**
 * A topic of TopicAdapter2 was tapped.
 */
public interface TopicNameCallback {

	void onTopicNameClick(String topicId, String name);
}
