/*
 * Off the main thread, reads every message of the RongIM private conversation with personId. It
 * keeps the messages whose content matches noticeType (1 for praise notices, otherwise comment
 * notices) and builds list items from them. On the main thread it picks the matching adapter and
 * shows either the list or empty_view.
 */
package com.sylenex.activity;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.adapter.CommentAdapter;
import com.sylenex.adapter.PraiseAdapter;
import com.sylenex.bean.CommentlItem;
import com.sylenex.bean.PraiseItem;
import com.sylenex.rongyun.CommentsNotifyMessage;
import com.sylenex.rongyun.PraiseNoticeMessage;
import com.sylenex.util.AppUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取通知会话（personId：SomePraiseNotice 点赞通知，否则评论通知）里收到的通知，最新的在前，显示到通知列表；
 * 没有通知时显示空白页。Reading the conversation marks it read.
 */
public class LoadNoticesTask extends AsyncTask<Void, Void, List<?>> {

	private final CommentNotifyActivity activity;

	public LoadNoticesTask(CommentNotifyActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<?> doInBackground(Void... params) {
		List<Message> messages = new ArrayList<Message>();
		// With no IM client or no personId, the list stays empty and the empty view is shown.
		if (MyApplication.mRongIMClient != null && activity.personId != null) {
			Conversation conversation = MyApplication.mRongIMClient.getConversation(
					Conversation.ConversationType.PRIVATE, activity.personId);
			// 会话里全部的消息（消息id递增，最新一条的id不小于消息条数）
			if (conversation != null) {
				messages = MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE,
						activity.personId, conversation.getLatestMessageId());
			}
		}
		// noticeType decides which content class is kept; messages of the other notice kind, and
		// of any other content type, are skipped.
		if (activity.noticeType == 1) {
			List<PraiseItem> praises = new ArrayList<PraiseItem>();
			for (Message message : messages) {
				if (message.getContent() instanceof PraiseNoticeMessage) {
					PraiseNoticeMessage notice = (PraiseNoticeMessage) message.getContent();
					PraiseItem item = new PraiseItem();
					// The message's sent time becomes the item's display date through
					// AppUtils.ParseDate.
					item.setDate(AppUtils.ParseDate(message.getSentTime()));
					item.setHeadImg(notice.getAva());
					item.setName(notice.getNickname());
					item.setTid(notice.getTid());
					item.setUid(notice.getUid());
					// Inserting each match at index 0 reverses the fetched order: messages A, B, C
					// become C, B, A.
					praises.add(0, item);
				}
			}
			return praises;
		}
		List<CommentlItem> comments = new ArrayList<CommentlItem>();
		for (Message message : messages) {
			if (message.getContent() instanceof CommentsNotifyMessage) {
				CommentsNotifyMessage notice = (CommentsNotifyMessage) message.getContent();
				CommentlItem item = new CommentlItem();
				item.setAddtime(AppUtils.ParseDate(message.getSentTime()));
				item.setTid(notice.getTid());
				item.setPid(notice.getPid());
				item.setPmid(notice.getPmid());
				item.setContent(notice.getContent());
				item.setFcontent(notice.getFcontent());
				item.setNickname(notice.getNickname());
				item.setUavatar(notice.getUavatar());
				item.setSiteid(notice.getSiteid());
				item.setSource(notice.getSource());
				item.setUid(notice.getUid());
				item.setWeb(notice.getWeb());
				// The same front insertion as for praises.
				comments.add(0, item);
			}
		}
		return comments;
	}

	/**
	 * The unchecked casts hold because doInBackground returns a PraiseItem list exactly when
	 * noticeType is 1, the same test used here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(List<?> notices) {
		// The dialog closes before the finishing check, so it is dismissed even when the screen is
		// closing.
		activity.dismissLoadDialog();
		if (activity.isFinishing()) {
			return;
		}
		BaseAdapter adapter;
		if (activity.noticeType == 1) {
			adapter = new PraiseAdapter(activity, (List<PraiseItem>) notices);
		} else {
			adapter = new CommentAdapter(activity, (List<CommentlItem>) notices);
		}
		activity.notifyListView.setAdapter(adapter);
		boolean empty = notices.isEmpty();
		activity.notifyListView.setVisibility(empty ? android.view.View.GONE : android.view.View.VISIBLE);
		// Exactly one of the list and the empty view is visible.
		activity.findViewById(R.id.empty_view).setVisibility(empty ? android.view.View.VISIBLE : android.view.View.GONE);
	}
}
