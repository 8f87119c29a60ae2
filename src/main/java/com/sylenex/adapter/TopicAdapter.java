/*
 * Serves thread rows for several list screens from up to three per-tab lists. tabType picks the
 * list that getCount, getItem and getView read. updateData and addItem fill a list and switch to
 * it, showViewByTpye only switches, and isEmpty forces zero rows whatever is loaded. getView
 * splits binding into bindAuthor, bindContent and bindButtons, each setting every view and
 * listener of a possibly recycled row. Every tap leaves through TopicActionListener, carrying the
 * row position or the thread's ids.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.emoji.EmojiconTextView;
import com.sylenex.model.entity.Attachment;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread rows of the topic lists (NewTopicListActivity, TopicListActivity,
 * ActivitiesListActivity and the topic tab): author, time, text, up to three pictures, the
 * topic label, and praise, reply, share and more buttons, which report to the
 * {@link TopicActionListener}.
 *
 * A screen with tabs keeps one list per tab in the adapter: tab 1 (local / newest), tab 2
 * (all / most praised) and tab 3 (recommended / hot). updateData fills the list of the tab it
 * names and shows it; showViewByTpye shows a tab that is already loaded; a tab never loaded has a
 * null list. A screen without tabs uses tab 1 only.
 *
 * getItem gives the TopicDetail of the row, which BaseActivity2's helpers change in place: a
 * praise flips threadUserPraise and the count (updatePraiseViewByPosition, which then redraws the
 * row through getView with the row as convertView), a sent reply raises the reply count.
 */
public class TopicAdapter extends BaseAdapter {

	private static final int MAX_PICS = 3;

	private LayoutInflater inflater;
	private TopicActionListener listener;
	/**
	 * Side of each thread picture in pixels; e.g. at density 3, 32dp is 96px and (1080 - 96) / 3 =
	 * 328. It is also sent as the share picture's width and height.
	 */
	private int picSize;

	/**
	 * Each list stays null until its tab is first filled.
	 */
	private List<TopicDetail> topicLocThreadList;
	private List<TopicDetail> topicAllThreadList;
	private List<TopicDetail> topicRecThreadList;
	/**
	 * Which list is shown: 2, 3, or any other value, which means tab 1.
	 */
	private int tabType = 1;
	/** The shown tab is known to have no thread: no rows (the screen shows its no-data footer). */
	private boolean isEmpty = false;
	/** Rows of an activity's threads: the reply button opens the thread. */
	private boolean isActivities = false;
	/** Hides the "more" button of every row. */
	private boolean isDismissItemMore = false;

	public TopicAdapter(Context context, int screenWidth, TopicActionListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		// three pictures side by side, inside the row's 12dp padding and 4dp gaps
		this.picSize = (screenWidth - AppUtils.dip2px(context, 32)) / MAX_PICS;
	}

	/** A list without tabs, showing topics. */
	public TopicAdapter(Context context, List<TopicDetail> topics, int screenWidth, TopicActionListener listener) {
		this(context, screenWidth, listener);
		topicLocThreadList = new ArrayList<TopicDetail>();
		if (topics != null) {
			topicLocThreadList.addAll(topics);
		}
	}

	/**
	 * No redraw here, so it must be set before rows are shown.
	 */
	public void setIsActivities(boolean isActivities) {
		this.isActivities = isActivities;
	}

	public void setIsDismissItemMore(boolean isDismissItemMore) {
		this.isDismissItemMore = isDismissItemMore;
		notifyDataSetChanged();
	}

	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
		notifyDataSetChanged();
	}

	/** Appends a further page to the list without tabs. */
	public void updateData(List<TopicDetail> topics) {
		// Appends to tab 1 and also resets isEmpty to false.
		updateData(topics, false, false, 1);
	}

	/**
	 * Fills the list of tabType and shows it: isRefresh replaces the list, otherwise the threads are
	 * appended. isEmpty says the tab has no thread at all.
	 */
	public void updateData(List<TopicDetail> topics, boolean isEmpty, boolean isRefresh, int tabType) {
		List<TopicDetail> list = getList(tabType);
		// A refresh, or a tab never loaded, gets a new list object; a list taken earlier through
		// the getters no longer sees this tab's rows.
		if (isRefresh || list == null) {
			list = new ArrayList<TopicDetail>();
			setList(tabType, list);
		}
		if (topics != null) {
			// A refresh with null topics leaves the tab with an empty list.
			list.addAll(topics);
		}
		this.tabType = tabType;
		// isEmpty is shared by all tabs, so a later showViewByTpye keeps whatever value was set
		// last.
		this.isEmpty = isEmpty;
		notifyDataSetChanged();
	}

	/** Shows the list already loaded for tabType. */
	public void showViewByTpye(int tabType) {
		// isEmpty is left as is; a tab never loaded has a null list and gives zero rows.
		this.tabType = tabType;
		notifyDataSetChanged();
	}

	/** A new thread of the user: first in tab 1, which is shown. */
	public void addItem(TopicDetail topic) {
		if (topic == null) {
			return;
		}
		if (topicLocThreadList == null) {
			topicLocThreadList = new ArrayList<TopicDetail>();
		}
		// Inserted at the top even when another tab was shown, then tab 1 is switched to.
		topicLocThreadList.add(0, topic);
		tabType = 1;
		isEmpty = false;
		notifyDataSetChanged();
	}

	/**
	 * The favourite state of thread tid changed: wasCollected is its state before (the more menu
	 * shows "取消收藏" for a favourite), so it becomes the opposite.
	 */
	public void changeItemCollectView(boolean wasCollected, String tid) {
		// All three lists are checked because the same thread can appear in several tabs; every
		// match is updated.
		List<List<TopicDetail>> lists = new ArrayList<List<TopicDetail>>();
		lists.add(topicLocThreadList);
		lists.add(topicAllThreadList);
		lists.add(topicRecThreadList);
		for (List<TopicDetail> list : lists) {
			if (list == null) {
				continue;
			}
			for (TopicDetail topic : list) {
				if (tid != null && tid.equals(topic.getId())) {
					// Stored as the text "true" or "false", the same form bindButtons compares
					// against.
					topic.setThreadUserFav(wasCollected ? "false" : "true");
				}
			}
		}
		notifyDataSetChanged();
	}

	/** The topic id of the thread at position, null outside the list. */
	public String getTpid(int position) {
		// getItem checks bounds, so an out-of-range position gives null instead of an exception.
		TopicDetail topic = getItem(position);
		return topic == null ? null : topic.getTpid();
	}

	/**
	 * The getters return the live lists, not copies.
	 */
	public List<TopicDetail> getTopicLocThreadList() {
		return topicLocThreadList;
	}

	public List<TopicDetail> getTopicAllThreadList() {
		return topicAllThreadList;
	}

	public List<TopicDetail> getTopicRecThreadList() {
		return topicRecThreadList;
	}

	private List<TopicDetail> getList(int tab) {
		// Unknown tab numbers fall back to tab 1, matching setList.
		switch (tab) {
		case 2:
			return topicAllThreadList;
		case 3:
			return topicRecThreadList;
		default:
			return topicLocThreadList;
		}
	}

	private void setList(int tab, List<TopicDetail> list) {
		switch (tab) {
		case 2:
			topicAllThreadList = list;
			break;
		case 3:
			topicRecThreadList = list;
			break;
		default:
			topicLocThreadList = list;
			break;
		}
	}

	@Override
	public int getCount() {
		List<TopicDetail> list = getList(tabType);
		// isEmpty overrides any rows already loaded.
		return isEmpty || list == null ? 0 : list.size();
	}

	@Override
	public TopicDetail getItem(int position) {
		List<TopicDetail> list = getList(tabType);
		// Returns null instead of throwing, so getTpid and getView can ask for any position.
		if (list == null || position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicDetail topic = getItem(position);
		// When no thread exists at the position, the row is returned without binding.
		if (topic == null) {
			return convertView;
		}
		bindAuthor(holder, topic);
		bindContent(holder, topic, position);
		bindButtons(holder, topic, position);
		return convertView;
	}

	private void bindAuthor(ViewHolder holder, final TopicDetail topic) {
		// Reset before loading, so a recycled row never shows the previous author.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		if (!StringUtils.isEmpty(topic.getUavatar())) {
			ImageLoader.getInstance().displayImage(topic.getUavatar(), holder.avatar, AppUtils.getOptions());
		}
		holder.name.setText(topic.getUnickname());
		holder.time.setText(formatTime(topic.getAddtime()));
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTopicHeadClicked(topic.getUid());
			}
		});
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTopicHeadClicked(topic.getUid());
			}
		});
	}

	private void bindContent(ViewHolder holder, final TopicDetail topic, final int position) {
		// One listener is shared by the text and the pictures, so both report the same row
		// position.
		View.OnClickListener contentClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onContentClicked(position);
			}
		};
		holder.content.setText(topic.getContent());
		// Empty text hides the view, so no blank gap is left.
		holder.content.setVisibility(StringUtils.isEmpty(topic.getContent()) ? View.GONE : View.VISIBLE);
		holder.content.setOnClickListener(contentClick);

		List<Attachment> pics = topic.getAttachment();
		int count = pics == null ? 0 : pics.size();
		holder.picLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		// Walks all three slots and hides the unused ones, so a recycled row drops earlier
		// pictures; attachments beyond three are not shown.
		for (int i = 0; i < MAX_PICS; i++) {
			ImageView pic = holder.pics[i];
			if (i < count) {
				pic.setVisibility(View.VISIBLE);
				// Set on every bind, since the row may have been created before picSize applied to
				// it.
				pic.getLayoutParams().width = picSize;
				pic.getLayoutParams().height = picSize;
				pic.setImageResource(R.drawable.default_pic);
				String url = pics.get(i).getUrl();
				if (!StringUtils.isEmpty(url)) {
					// Appends the cell size to the URL, e.g. url + "?imageView2/1/w/328/h/328".
					ImageLoader.getInstance().displayImage(url + "?imageView2/1/w/" + picSize + "/h/" + picSize, pic,
							AppUtils.getOptions());
				}
				pic.setOnClickListener(contentClick);
			} else {
				pic.setVisibility(View.GONE);
			}
		}
		int picNum = count;
		try {
			// The larger of the attached count and the server's picnum; e.g. three attachments
			// with picnum "7" give 7. A non-numeric picnum falls back to the attached count.
			picNum = Math.max(count, Integer.parseInt(topic.getPicnum()));
		} catch (Exception e) {
			picNum = count;
		}
		// The "共N张" label appears only when there are more pictures than the three slots.
		if (picNum > MAX_PICS) {
			holder.picNum.setVisibility(View.VISIBLE);
			holder.picNum.setText("共" + picNum + "张");
		} else {
			holder.picNum.setVisibility(View.GONE);
		}

		// A thread without a topic object, or with an empty title, hides the label.
		final String topicTitle = topic.getTopic() == null ? null : topic.getTopic().getTitle();
		if (StringUtils.isEmpty(topicTitle)) {
			holder.topicLabel.setVisibility(View.GONE);
		} else {
			holder.topicLabel.setVisibility(View.VISIBLE);
			holder.topicLabel.setText("#" + topicTitle + "#");
			holder.topicLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTopicTypeClicked(topicTitle);
				}
			});
		}
	}

	private void bindButtons(ViewHolder holder, final TopicDetail topic, final int position) {
		// Only the exact text "true" counts as praised.
		final boolean praised = "true".equals(topic.getThreadUserPraise());
		holder.praiseIcon.setImageResource(praised ? R.drawable.topic_praise_on : R.drawable.topic_praise_normal);
		holder.praiseNum.setText(countText(topic.getPraise()));
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the state at bind time, so the row must be rebound
				// after the change for the next tap to ask for the reverse.
				listener.onTopicPraiseClicked(position, topic.getUid(), topic.getId(), !praised);
			}
		});

		holder.replyNum.setText(countText(topic.getReplies()));
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument order differs between the two modes, as TopicActionListener
				// describes.
				if (isActivities) {
					listener.onTopicReplyClicked(position, topic.getType(), null, topic.getId(), topic.getUid(),
							topic.getUnickname());
				} else {
					listener.onTopicReplyClicked(position, "", topic.getId(), null, null, null);
				}
			}
		});

		// A non-numeric count reads as 0 and hides the link.
		final int replies = parseCount(topic.getReplies());
		if (replies > 0) {
			holder.moreReply.setVisibility(View.VISIBLE);
			holder.moreReply.setText("查看全部" + replies + "条回复");
			holder.moreReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTopicShowMoreReplyClicked(topic.getUnickname(), topic.getId());
				}
			});
		} else {
			holder.moreReply.setVisibility(View.GONE);
		}

		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "#title#" when the thread has a topic title, otherwise "name的帖子".
				String title = topic.getTopic() != null && !StringUtils.isEmpty(topic.getTopic().getTitle())
						? "#" + topic.getTopic().getTitle() + "#" : topic.getUnickname() + "的帖子";
				List<Attachment> pics = topic.getAttachment();
				// The first attachment's URL, or "" when there is none; the size passed is always
				// picSize.
				String imgUrl = pics == null || pics.isEmpty() ? "" : pics.get(0).getUrl();
				listener.onTopicShareClicked(title, topic.getContent(), topic.getSharethreadurl(), imgUrl, picSize,
						picSize);
			}
		});

		// Set on every bind, because a recycled row keeps its last visibility.
		holder.more.setVisibility(isDismissItemMore ? View.GONE : View.VISIBLE);
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favourite state is read at tap time, so changes made in place by
				// changeItemCollectView are seen without a rebind.
				listener.showItemMorePop(v, topic.getId(), "true".equals(topic.getThreadUserFav()));
			}
		});
	}

	/**
	 * null or non-numeric text gives 0.
	 */
	private static int parseCount(String count) {
		try {
			return Integer.parseInt(count);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String countText(String count) {
		return String.valueOf(parseCount(count));
	}

	/** A server time in seconds as 刚刚, N分钟前 and so on; "" when it is not a number. */
	private static String formatTime(String seconds) {
		try {
			// Seconds become milliseconds, e.g. "60" gives 60000; null or non-numeric text gives
			// "".
			return AppUtils.ParseDate(Long.parseLong(seconds) * 1000L);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The row's views, looked up once per inflated row and kept as its tag.
	 */
	private static class ViewHolder {
		CircleImageView avatar;
		TextView name;
		TextView time;
		ImageView more;
		EmojiconTextView content;
		LinearLayout picLayout;
		ImageView[] pics = new ImageView[MAX_PICS];
		TextView picNum;
		TextView topicLabel;
		LinearLayout praiseLayout;
		ImageView praiseIcon;
		TextView praiseNum;
		LinearLayout replyLayout;
		TextView replyNum;
		ImageView share;
		TextView moreReply;

		ViewHolder(View row) {
			avatar = (CircleImageView) row.findViewById(R.id.topic_item_avatar);
			name = (TextView) row.findViewById(R.id.topic_item_name);
			time = (TextView) row.findViewById(R.id.topic_item_time);
			more = (ImageView) row.findViewById(R.id.topic_item_more);
			content = (EmojiconTextView) row.findViewById(R.id.topic_item_content);
			picLayout = (LinearLayout) row.findViewById(R.id.topic_item_pics);
			pics[0] = (ImageView) row.findViewById(R.id.topic_item_pic1);
			pics[1] = (ImageView) row.findViewById(R.id.topic_item_pic2);
			pics[2] = (ImageView) row.findViewById(R.id.topic_item_pic3);
			picNum = (TextView) row.findViewById(R.id.topic_item_picnum);
			topicLabel = (TextView) row.findViewById(R.id.topic_item_topic);
			praiseLayout = (LinearLayout) row.findViewById(R.id.topic_item_praise);
			praiseIcon = (ImageView) row.findViewById(R.id.topic_item_praise_icon);
			praiseNum = (TextView) row.findViewById(R.id.topic_item_praise_num);
			replyLayout = (LinearLayout) row.findViewById(R.id.topic_item_reply);
			replyNum = (TextView) row.findViewById(R.id.topic_item_reply_num);
			share = (ImageView) row.findViewById(R.id.topic_item_share);
			moreReply = (TextView) row.findViewById(R.id.topic_item_more_reply);
		}
	}
}
