package com.sylenex.adapter;

import android.view.View;

/**
 * What a thread row of {@link TopicAdapter} reports to the screen that shows it. position is the
 * row's position in the adapter (list headers not counted).
 */
public interface TopicActionListener {

	/** The "#topic#" label of a row was tapped. */
	void onTopicTypeClicked(String typeName);

	/** Share the thread: its title, text, web address and first picture (with the picture's size). */
	void onTopicShareClicked(String title, String content, String shareUrl, String imgUrl, int width, int height);

	/** Show all replies of thread tid, written by author. */
	void onTopicShowMoreReplyClicked(String author, String tid);

	/**
	 * The praise button of thread tid (written by uid) was tapped; isPraise is the state asked for:
	 * true praises, false takes the praise back.
	 */
	void onTopicPraiseClicked(int position, String uid, String tid, boolean isPraise);

	/** The author's avatar was tapped. */
	void onTopicHeadClicked(String uid);

	/** The "more" button of thread tid was tapped; isCollected tells whether the user keeps it as a favourite. */
	void showItemMorePop(View anchor, String tid, boolean isCollected);

	/** The text or pictures of a row were tapped. */
	void onContentClicked(int position);

	/** An advertisement row was closed. */
	void onADCancleClicked(int position);

	/**
	 * The reply button of a row was tapped. In the plain lists the reply goes to the thread: author
	 * is "" (the reply is to the thread's author, "回复楼主"), tid the thread and pid, tuid, fpid are
	 * null. In the activity list (setIsActivities) the arguments are the thread's type, null, the
	 * thread id, its author's uid and name, and the screen opens the thread.
	 */
	void onTopicReplyClicked(int position, String author, String tid, String pid, String tuid, String fpid);
}
