/*
 * Builds one row per floor of a theme and sends every tap to ThemeDetailActivity. items is
 * appended to for later pages and for the user's own floor. It is also edited in place when a
 * reply is added inside a floor, which raises that floor's stored reply count. getView rebinds the
 * whole row each time: floor label, time, avatar, a picture grid with its own AttachmentAdapter,
 * and one inflated line per loaded inner reply. A "查看全部N条回复" link appears when the stored count
 * exceeds the loaded replies.
 */
package com.sylenex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.util.DensityUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.ThemeDetailActivity;
import com.sylenex.model.entity.Attachment;
import com.sylenex.model.entity.CenterReply;
import com.sylenex.model.entity.PostItem;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.NoneRollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The floors (replies) of a theme on the theme screen: author, floor number ("置顶" for pinned
 * floors, which are not counted), time, text, pictures and the replies inside the floor. Taps reply
 * to the floor or to a reply in it, open the author, the pictures, the whole floor, or the floor's
 * share/report popup.
 */
public class PostListAdapter extends BaseAdapter {

	private final ThemeDetailActivity activity;
	private final int screenWidth;
	/**
	 * Number of pinned floors at the top of items; they are left out of the numbering, so with
	 * stickCount 2 the row at position 2 is 第1楼.
	 */
	private final int stickCount;
	/**
	 * The list passed to the constructor is kept as is, not copied, so the screen and the adapter
	 * see the same floors.
	 */
	public List<PostItem> items;

	public PostListAdapter(ThemeDetailActivity activity, int screenWidth) {
		this(activity, new ArrayList<PostItem>(), screenWidth, 0);
	}

	public PostListAdapter(ThemeDetailActivity activity, List<PostItem> items, int screenWidth, int stickCount) {
		this.activity = activity;
		// null becomes an empty list, so later appends never meet null.
		this.items = items == null ? new ArrayList<PostItem>() : items;
		this.screenWidth = screenWidth;
		this.stickCount = stickCount;
	}

	/** Appends the next page. */
	public void updateData(List<PostItem> posts) {
		if (posts != null) {
			items.addAll(posts);
		}
		notifyDataSetChanged();
	}

	/** Appends the user's own new floor. */
	public void addLastItem(PostItem post) {
		if (post != null) {
			items.add(post);
			notifyDataSetChanged();
		}
	}

	/** Adds the user's reply inside the floor pid (or, failing that, the floor the reply names). */
	public void addCenterItem(CenterReply reply, String pid) {
		if (reply == null) {
			return;
		}
		// Looks first for the floor pid, then for the floor the reply names through getPmid; when
		// neither is loaded, the reply is dropped with no redraw.
		int index = getLocationByPid(pid);
		if (index == -1) {
			index = getLocationByPid(reply.getPmid());
		}
		if (index == -1) {
			return;
		}
		PostItem floor = items.get(index);
		if (floor.getPostpost() == null) {
			floor.setPostpost(new ArrayList<CenterReply>());
		}
		floor.getPostpost().add(reply);
		// The count is stored as text; a missing or non-numeric value counts as 0, so "" becomes
		// "1".
		floor.setReplies(String.valueOf(parse(floor.getReplies()) + 1));
		notifyDataSetChanged();
	}

	/** Index of the floor pid, -1 when it is not loaded. */
	public int getLocationByPid(String pid) {
		if (StringUtils.isEmpty(pid)) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			if (pid.equals(items.get(i).getPid())) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the floor that holds the reply pid, -1 when none of the loaded floors does. */
	public int getLocationByPmid(String pid) {
		if (StringUtils.isEmpty(pid)) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			List<CenterReply> replies = items.get(i).getPostpost();
			if (replies != null) {
				for (CenterReply reply : replies) {
					if (pid.equals(reply.getPid())) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Any unparseable value, null included, gives 0 instead of an exception.
	 */
	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PostItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so every bind runs findViewById again on the row.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_theme_post, null);
		}
		final PostItem post = items.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.post_avatar);
		TextView nickname = (TextView) convertView.findViewById(R.id.post_nickname);
		TextView floor = (TextView) convertView.findViewById(R.id.post_floor);
		TextView time = (TextView) convertView.findViewById(R.id.post_time);
		TextView content = (TextView) convertView.findViewById(R.id.post_content);
		NoneRollGridView pictures = (NoneRollGridView) convertView.findViewById(R.id.post_pictures);
		LinearLayout subReplies = (LinearLayout) convertView.findViewById(R.id.post_sub_replies);
		TextView moreReplies = (TextView) convertView.findViewById(R.id.post_more_replies);
		final ImageView more = (ImageView) convertView.findViewById(R.id.post_more);

		nickname.setText(post.getUnickname());
		// With stickCount 1, position 3 gives 第3楼. The label is captured for the more popup, which
		// receives it even on a pinned floor.
		final String floorLabel = "第" + (position - stickCount + 1) + "楼";
		// Only a stick of "0" or an empty value shows the number; any other value shows 置顶.
		floor.setText("0".equals(post.getStick()) || StringUtils.isEmpty(post.getStick()) ? floorLabel : "置顶");
		try {
			// addtime is parsed as an int and handed to AppUtils.ParseDate unchanged; a missing or
			// non-numeric value leaves the time blank.
			time.setText(AppUtils.ParseDate(Integer.parseInt(post.getAddtime())));
		} catch (NumberFormatException e) {
			time.setText("");
		}
		content.setText(post.getContent());
		if (!StringUtils.isEmpty(post.getAvatar())) {
			ImageLoader.getInstance().displayImage(post.getAvatar(), avatar, AppUtils.getOptions());
		} else {
			// The default avatar also replaces whatever a recycled row showed.
			avatar.setImageResource(R.drawable.ic_default_male);
		}
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.goUserDetail(post.getUid());
			}
		});
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text answers the floor itself: the floor's pid is passed both as the
				// floor and as the reply target.
				activity.setReplyData(post.getPid(), post.getUnickname(), post.getPid(), post.getUid(), false);
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showItemMorePop(more, post.getUid(), post.getPid(), floorLabel);
			}
		});

		final List<Attachment> attachments = post.getAttachment();
		if (attachments != null && !attachments.isEmpty()) {
			// Three pictures per row; e.g. 1080px with 80dp = 240px gives (1080 - 240) / 3 = 280px
			// each.
			int imageSize = (screenWidth - DensityUtils.dip2px(activity, 80)) / 3;
			pictures.setVisibility(View.VISIBLE);
			// A new adapter on every bind, so a recycled row never keeps the previous floor's
			// pictures.
			pictures.setAdapter(new AttachmentAdapter(activity, attachments, imageSize));
			pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// Built at tap time from all attachments, so the browser gets every picture of
					// the floor and opens at the tapped index.
					ArrayList<String> urls = new ArrayList<String>();
					for (Attachment attachment : attachments) {
						urls.add(attachment.getUrl());
					}
					activity.startImageBrowse(activity, true, true, urls, index, view);
				}
			});
		} else {
			pictures.setVisibility(View.GONE);
		}

		// Recycled rows still hold the previous floor's reply lines, so they are cleared before
		// adding.
		subReplies.removeAllViews();
		List<CenterReply> replies = post.getPostpost();
		if (replies != null) {
			for (final CenterReply reply : replies) {
				TextView line = (TextView) View.inflate(activity, R.layout.item_theme_sub_reply, null);
				// A null name or text shows as empty, giving lines like "A 回复 B：text" or "A：text".
				StringBuilder text = new StringBuilder(reply.getUnickname() == null ? "" : reply.getUnickname());
				if (!StringUtils.isEmpty(reply.getRenickname())) {
					text.append(" 回复 ").append(reply.getRenickname());
				}
				text.append("：").append(reply.getContent() == null ? "" : reply.getContent());
				line.setText(text);
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Answers the inner reply: the floor pid is kept, while the target pid and
						// uid come from the reply.
						activity.setReplyData(post.getPid(), reply.getUnickname(), reply.getPid(), reply.getUid(),
								false);
					}
				});
				subReplies.addView(line);
			}
		}
		int shown = replies == null ? 0 : replies.size();
		// total is the floor's stored count and shown is the number loaded; e.g. 5 against 3 shows
		// "查看全部5条回复", while equal counts hide the link.
		int total = parse(post.getReplies());
		subReplies.setVisibility(shown > 0 ? View.VISIBLE : View.GONE);
		if (total > shown) {
			moreReplies.setVisibility(View.VISIBLE);
			moreReplies.setText("查看全部" + total + "条回复");
			moreReplies.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the row position along with the floor pid.
					activity.getAllFool(post.getPid(), position);
				}
			});
		} else {
			moreReplies.setVisibility(View.GONE);
		}
		return convertView;
	}
}
