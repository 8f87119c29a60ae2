/*
 * Opens the thread a notice in the comment-notification list points to, choosing the target screen
 * from the clicked row's type and web flag and passing the thread id, and for comments the floor
 * id, as extras.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sylenex.bean.CommentlItem;
import com.sylenex.bean.PraiseItem;

/**
 * 通知列表的点击：打开通知说的贴子。A praise opens the thread; a comment opens the thread (the web
 * version when web is not "0") at the floor it was written in (pmid, or pid when it replies to the
 * thread itself).
 */
public class NoticeItemClickListener implements AdapterView.OnItemClickListener {

	private final CommentNotifyActivity activity;

	public NoticeItemClickListener(CommentNotifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		Intent intent = new Intent();
		if (item instanceof PraiseItem) {
			intent.setClass(activity, ThemeDetailActivity.class);
			intent.putExtra("tid", ((PraiseItem) item).getTid());
		} else if (item instanceof CommentlItem) {
			CommentlItem comment = (CommentlItem) item;
			// Only the exact string "0" picks the native screen; any other value, null included,
			// goes to the web screen.
			if ("0".equals(comment.getWeb())) {
				intent.setClass(activity, ThemeDetailActivity.class);
			} else {
				intent.setClass(activity, ThemeDetailWebActivity.class);
			}
			intent.putExtra("tid", comment.getTid());
			// For example, pmid "0" with pid "57" sends "57", while pmid "12" sends "12" whatever
			// pid is.
			intent.putExtra("pid", "0".equals(comment.getPmid()) ? comment.getPid() : comment.getPmid());
		} else {
			// Any other row type starts nothing.
			return;
		}
		activity.startActivity(intent);
	}
}
