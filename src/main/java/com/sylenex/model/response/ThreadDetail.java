/*
 * Groups one PostItem with the CenterReply items under it; both are stored as given, so either may
 * be null and the list is the caller's own.
 */
package com.sylenex.model.response;

import java.util.List;
import com.sylenex.model.entity.CenterReply;
import com.sylenex.model.entity.PostItem;

/**
 * 一层回复和它的楼中楼。
 */
public class ThreadDetail {

	private PostItem postContent;
	private List<CenterReply> postPostList;

	public PostItem getPostContent() {
		return postContent;
	}

	public void setPostContent(PostItem postContent) {
		this.postContent = postContent;
	}

	public List<CenterReply> getPostPostList() {
		return postPostList;
	}

	public void setPostPostList(List<CenterReply> postPostList) {
		this.postPostList = postPostList;
	}
}
