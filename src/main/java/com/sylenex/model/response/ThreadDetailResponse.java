/*
 * Carries everything one thread page shows in a single object: the ThreadContent, the PostItem
 * replies, the PraiseUser list and the UserAttendActivityTopicData. Nothing is computed or
 * checked; each setter stores its argument, so parts not set read null and lists stay shared with
 * whoever set them.
 */
package com.sylenex.model.response;

import java.util.List;
import com.sylenex.model.entity.PostItem;
import com.sylenex.model.entity.PraiseUser;
import com.sylenex.model.entity.ThreadContent;
import com.sylenex.model.entity.UserAttendActivityTopicData;

/**
 * 帖子详情：正文、回复、点赞的用户和参与的活动。
 */
public class ThreadDetailResponse {

	private ThreadContent threadContent;
	/**
	 * Each entry is a PostItem; ThreadDetail pairs one such item with its CenterReply list.
	 */
	private List<PostItem> postList;
	private List<PraiseUser> threadPraiseList;
	private UserAttendActivityTopicData userAttendActivityTopicData;

	public ThreadContent getThreadContent() {
		return threadContent;
	}

	public void setThreadContent(ThreadContent threadContent) {
		this.threadContent = threadContent;
	}

	public List<PostItem> getPostList() {
		return postList;
	}

	public void setPostList(List<PostItem> postList) {
		this.postList = postList;
	}

	public List<PraiseUser> getThreadPraiseList() {
		return threadPraiseList;
	}

	public void setThreadPraiseList(List<PraiseUser> threadPraiseList) {
		this.threadPraiseList = threadPraiseList;
	}

	public UserAttendActivityTopicData getUserAttendActivityTopicData() {
		return userAttendActivityTopicData;
	}

	public void setUserAttendActivityTopicData(UserAttendActivityTopicData userAttendActivityTopicData) {
		this.userAttendActivityTopicData = userAttendActivityTopicData;
	}
}
