/*
 * Serves one ListView whose content depends on viewType: shownList maps it to the thread list, the
 * replied-post list or the profile rows, and getCount, getItem and getView all go through that
 * choice. Switching viewType and notifying swaps the content without a new adapter. Threads and
 * replied posts build up page by page in separate lists. setZLData rebuilds the profile rows
 * whole. The isEmpty flag forces the count to zero whatever is loaded. Two Android view types keep
 * profile rows and thread rows from reusing each other's layouts.
 */
package com.sylenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.bean.entity.Topic;
import com.sylenex.model.entity.Attachment;
import com.sylenex.model.entity.PalInfo;
import com.sylenex.model.entity.ThreadItem;
import com.sylenex.model.entity.TopicData;
import com.sylenex.model.entity.UserData;
import com.sylenex.model.entity.UserInfo2;
import com.sylenex.model.entity.UserPostThread;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a user's page. View types: 1 the user's threads, 2 the threads they replied to, 3 an
 * empty first page (no rows), 4 the profile ("资料": name, sex, birthday, city, followed topics).
 * getItem gives a ThreadItem for type 1, a UserPostThread for type 2 and a {label, value} pair for
 * type 4.
 */
public class UserThreadAdapter extends BaseAdapter {

	/**
	 * Android recycling types returned by getItemViewType, separate from the 1 to 4 viewType
	 * values; they must stay below getViewTypeCount.
	 */
	private static final int ROW_THREAD = 0;
	private static final int ROW_PROFILE = 1;

	private LayoutInflater inflater;
	/**
	 * Thumbnail edge in pixels, a fifth of the screen width, e.g. 1080 gives 216. It sets both the
	 * view size and the size asked for in the image URL.
	 */
	private int picSize;
	/**
	 * Starts at 1 so the thread list is the one shown before any setter runs.
	 */
	private int viewType = 1;
	private boolean isEmpty = false;

	/**
	 * Null until the first page arrives; getCount treats a null list as zero rows.
	 */
	public List<ThreadItem> threadList;
	private List<UserPostThread> postList;
	private List<String[]> profileRows = new ArrayList<String[]>();

	public UserThreadAdapter(Context context, int screenWidth) {
		this.inflater = LayoutInflater.from(context);
		this.picSize = screenWidth / 5;
	}

	public void setViewType(int viewType) {
		// Does not notify, so the caller must notify or call a method that does before the change
		// shows.
		this.viewType = viewType;
	}

	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
		notifyDataSetChanged();
	}

	/** The first page of threads, shown as view type viewType. */
	public void setFirstThreadData(List<ThreadItem> threads, int viewType) {
		// A fresh list each time, so any earlier pages are dropped. isEmpty is cleared so the new
		// page is counted.
		threadList = new ArrayList<ThreadItem>();
		if (threads != null) {
			threadList.addAll(threads);
		}
		this.viewType = viewType;
		this.isEmpty = false;
		notifyDataSetChanged();
	}

	/**
	 * A page of threads or of replied threads (the other list is null) for view type viewType:
	 * isRefresh replaces that list, otherwise the page is appended; isEmpty says it has no row.
	 */
	public void updateData(List<ThreadItem> threads, List<UserPostThread> posts, boolean isEmpty, boolean isRefresh,
			int viewType) {
		if (threads != null) {
			// A new list is made on refresh and also when none exists yet, so the append never
			// meets null. Example: with 30 threads loaded, a refresh with 10 leaves 10, while a
			// plain append leaves 40.
			if (isRefresh || threadList == null) {
				threadList = new ArrayList<ThreadItem>();
			}
			threadList.addAll(threads);
		}
		// Only the list whose argument is non-null changes; the other keeps its loaded pages.
		if (posts != null) {
			if (isRefresh || postList == null) {
				postList = new ArrayList<UserPostThread>();
			}
			postList.addAll(posts);
		}
		// isEmpty and viewType are overwritten even when both lists are null.
		this.isEmpty = isEmpty;
		this.viewType = viewType;
		notifyDataSetChanged();
	}

	/** Shows view type viewType with the data already loaded for it. */
	public void showViewByTpye(int viewType) {
		this.viewType = viewType;
		notifyDataSetChanged();
	}

	/** The profile rows of view type 4. */
	public void setZLData(PalInfo palInfo, UserInfo2 userInfo, TopicData topicData, UserData userData) {
		profileRows = new ArrayList<String[]>();
		if (userInfo != null) {
			profileRows.add(new String[] { "昵称", userInfo.getNickname() });
		}
		if (userData != null) {
			// "1" gives 男, "2" gives 女, and anything else, null included, gives 保密. equals is
			// called on the literal, so a null sex cannot throw.
			String sex = "1".equals(userData.getSex()) ? "男" : "2".equals(userData.getSex()) ? "女" : "保密";
			profileRows.add(new String[] { "性别", sex });
			// The birthday row depends only on the year; month and day are joined as they are,
			// e.g. 1990, 5, 3 becomes "1990-5-3".
			if (!StringUtils.isEmpty(userData.getAge_y())) {
				profileRows.add(new String[] { "生日",
						userData.getAge_y() + "-" + userData.getAge_m() + "-" + userData.getAge_d() });
			}
			if (!StringUtils.isEmpty(userData.getCity())) {
				profileRows.add(new String[] { "城市", userData.getCity() });
			}
		}
		StringBuilder topics = new StringBuilder();
		if (topicData != null && topicData.getList() != null) {
			for (Topic topic : topicData.getList()) {
				if (topic != null) {
					// Titles are joined by single spaces and null entries are skipped, e.g. A and
					// B give "#A# #B#".
					topics.append(topics.length() == 0 ? "" : " ").append("#").append(topic.getTitle()).append("#");
				}
			}
		}
		// This row is always added, so the profile has at least one row even when every argument
		// is null.
		profileRows.add(new String[] { "关注的话题", topics.length() == 0 ? "暂无" : topics.toString() });
		notifyDataSetChanged();
	}

	private List<?> shownList() {
		// Type 3 and any unknown value fall through to null, which gives zero rows.
		switch (viewType) {
		case 1:
			return threadList;
		case 2:
			return postList;
		case 4:
			return profileRows;
		default:
			return null;
		}
	}

	@Override
	public int getCount() {
		List<?> list = shownList();
		// isEmpty wins over loaded data, so a list with rows still shows none while it is set.
		return isEmpty || list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		List<?> list = shownList();
		// A missing list or an out-of-range position yields null instead of throwing.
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// viewType applies to the whole adapter, so every row in one view gets the same type.
		return viewType == 4 ? ROW_PROFILE : ROW_THREAD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (viewType == 4) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_profile_item, parent, false);
			}
			String[] row = (String[]) item;
			((TextView) convertView.findViewById(R.id.profile_item_label)).setText(row[0]);
			((TextView) convertView.findViewById(R.id.profile_item_value)).setText(row[1]);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_thread_item, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.user_thread_content);
		TextView time = (TextView) convertView.findViewById(R.id.user_thread_time);
		TextView counts = (TextView) convertView.findViewById(R.id.user_thread_counts);
		ImageView pic = (ImageView) convertView.findViewById(R.id.user_thread_pic);
		// Hidden first and shown only when the first attachment has a URL, which resets whatever a
		// recycled row showed.
		pic.setVisibility(View.GONE);
		if (item instanceof ThreadItem) {
			ThreadItem thread = (ThreadItem) item;
			content.setText(thread.getContent());
			time.setText(formatTime(thread.getAddtime()));
			counts.setText("赞 " + count(thread.getPraise()) + "  回复 " + count(thread.getReplies()));
			List<Attachment> pics = thread.getAttachment();
			if (pics != null && !pics.isEmpty() && !StringUtils.isEmpty(pics.get(0).getUrl())) {
				pic.setVisibility(View.VISIBLE);
				pic.getLayoutParams().width = picSize;
				pic.getLayoutParams().height = picSize;
				pic.setImageResource(R.drawable.default_pic);
				// The requested URL carries the size twice, e.g. picSize 216 gives
				// "?imageView2/1/w/216/h/216".
				ImageLoader.getInstance().displayImage(pics.get(0).getUrl() + "?imageView2/1/w/" + picSize + "/h/"
						+ picSize, pic, AppUtils.getOptions());
			}
		} else if (item instanceof UserPostThread) {
			UserPostThread post = (UserPostThread) item;
			// A replied post shows fixed text and clears the counts a recycled thread row may
			// still hold.
			content.setText("回复了帖子");
			time.setText(formatTime(post.getAddtime()));
			counts.setText("");
		}
		return convertView;
	}

	private static String count(String value) {
		// An empty value shows as zero, e.g. "" becomes "0".
		return StringUtils.isEmpty(value) ? "0" : value;
	}

	/** A server time in seconds as 刚刚, N分钟前 and so on; "" when it is not a number. */
	private static String formatTime(String seconds) {
		try {
			// Seconds become milliseconds, e.g. "60" becomes 60000. A null or non-numeric value
			// makes parseLong throw, which yields "".
			return AppUtils.ParseDate(Long.parseLong(seconds) * 1000L);
		} catch (Exception e) {
			return "";
		}
	}
}
