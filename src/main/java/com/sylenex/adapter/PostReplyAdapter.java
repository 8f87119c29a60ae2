/*
 * Lists the inner replies of one floor for ThemeDetailItemActivity. The adapter keeps its own copy
 * of the rows. setData replaces them with a copy of the first page, updateData appends later
 * pages, and addData appends the user's own reply, each followed by a redraw. getView binds the
 * name line ("A 回复 B"), the text, the time and the avatar, and routes both tap targets back to the
 * activity.
 */
package com.sylenex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.ThemeDetailItemActivity;
import com.sylenex.model.entity.CenterReply;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies inside one floor (ThemeDetailItemActivity): author, whom it answers, text and time.
 * A tap on a reply answers its author; a tap on the avatar opens the author's page.
 */
public class PostReplyAdapter extends BaseAdapter {

	private final ThemeDetailItemActivity activity;
	private List<CenterReply> replies;

	public PostReplyAdapter(ThemeDetailItemActivity activity, List<CenterReply> replies) {
		this.activity = activity;
		// Copies the list, so the caller's later edits do not change the rows.
		this.replies = replies == null ? new ArrayList<CenterReply>() : new ArrayList<CenterReply>(replies);
	}

	/** The first page again: replaces the rows. */
	public void setData(List<CenterReply> list) {
		// null clears all rows.
		replies = list == null ? new ArrayList<CenterReply>() : new ArrayList<CenterReply>(list);
		notifyDataSetChanged();
	}

	/** The next page: appends. */
	public void updateData(List<CenterReply> list) {
		if (list != null) {
			replies.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** The user's own new reply. */
	public void addData(CenterReply reply) {
		// A null reply is ignored, with no redraw.
		if (reply != null) {
			replies.add(reply);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public CenterReply getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so each bind looks the views up again.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_post_reply, null);
		}
		final CenterReply reply = replies.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.reply_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.reply_name);
		TextView content = (TextView) convertView.findViewById(R.id.reply_content);
		TextView time = (TextView) convertView.findViewById(R.id.reply_time);
		// A null name becomes "" so the line never reads "null"; without a renickname only the
		// author's name shows.
		String who = reply.getUnickname() == null ? "" : reply.getUnickname();
		if (!StringUtils.isEmpty(reply.getRenickname())) {
			who += " 回复 " + reply.getRenickname();
		}
		name.setText(who);
		content.setText(reply.getContent());
		try {
			// addtime is parsed as an int for AppUtils.ParseDate; a missing or non-numeric value
			// leaves the time blank.
			time.setText(AppUtils.ParseDate(Integer.parseInt(reply.getAddtime())));
		} catch (NumberFormatException e) {
			time.setText("");
		}
		if (!StringUtils.isEmpty(reply.getAvatar())) {
			ImageLoader.getInstance().displayImage(reply.getAvatar(), avatar, AppUtils.getOptions());
		} else {
			// Also resets a recycled row's avatar.
			avatar.setImageResource(R.drawable.ic_default_male);
		}
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.goUserDetail(reply.getUid());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the row answers this reply, passing its author's name, the
				// reply pid and the author's uid.
				activity.setReplyData(reply.getUnickname(), reply.getPid(), reply.getUid(), false);
			}
		});
		return convertView;
	}
}
