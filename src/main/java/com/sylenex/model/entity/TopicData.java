/*
 * Wraps one list of Topic objects. The getter returns that list itself, which is null until set.
 */
package com.sylenex.model.entity;

import com.sylenex.bean.entity.Topic;

import java.util.List;

/**
 * 用户的话题资料：list holds the topics the user follows.
 */
public class TopicData {

	private List<Topic> list;

	public List<Topic> getList() {
		return list;
	}

	public void setList(List<Topic> list) {
		this.list = list;
	}
}
