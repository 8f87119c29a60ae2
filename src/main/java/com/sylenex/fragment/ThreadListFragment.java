/*
 * Abstract tab of the circle page. A subclass gives only getPageIndex, which picks the host's kept
 * reply, paging cursor and request slot for the tab. onAttach registers the tab with
 * CommunityActivity, and onActivityCreated either redraws from the kept reply or asks for the
 * first page. Every later reply comes in through onDataAcquiredSuccess, which merges it with the
 * kept reply, stores it back and redraws. The header is part of the list, so list positions are
 * shifted by the header count. Destroying the view sets listView to null, which turns later
 * refreshes and replies into no-ops.
 */
package com.sylenex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.CommunityActivity;
import com.sylenex.bean.entity.GroupItem;
import com.sylenex.bean.response.ResBean;
import com.sylenex.model.entity.ThreadContent;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the circle page (CommunityActivity): the circle's name, description and follow
 * button, then its threads, page after page. The page asks the host for its threads
 * (doGetGroupThreadList, request 3003) and the host hands the reply back through
 * onDataAcquiredSuccess; the reply is kept by the host (setAllResData and the like) so a
 * recreated tab shows it again without a request. Subclasses only say which tab they are.
 */
public abstract class ThreadListFragment extends Fragment implements OnRefreshListener<ListView>,
		OnLastItemVisibleListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onAttach by casting the context, so a host other than CommunityActivity fails there
	 * with a ClassCastException.
	 */
	private CommunityActivity activity;
	private PullToRefreshListView listView;
	private TextView emptyText;
	private TextView groupNameText;
	private TextView groupDescText;
	private TextView followButton;
	private CheckBox cityOnly;
	private ThreadAdapter adapter;
	/**
	 * Stays true while the last page was full. A short page stops onLastItemVisible from asking
	 * for more until a pull refresh sets it again.
	 */
	private boolean hasMore = true;

	/** 0 all, 1 newest, 2 elite: the host's tab index. */
	protected abstract int getPageIndex();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (CommunityActivity) context;
		activity.addMyself(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_thread_list, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.thread_list);
		emptyText = (TextView) view.findViewById(R.id.thread_empty);
		View header = inflater.inflate(R.layout.thread_list_header, null);
		groupNameText = (TextView) header.findViewById(R.id.thread_group_name);
		groupDescText = (TextView) header.findViewById(R.id.thread_group_desc);
		followButton = (TextView) header.findViewById(R.id.thread_group_follow);
		cityOnly = (CheckBox) header.findViewById(R.id.thread_city_only);
		header.findViewById(R.id.thread_publish).setOnClickListener(this);
		followButton.setOnClickListener(this);
		cityOnly.setOnCheckedChangeListener(this);
		// Added as a non-selectable header, so the rows it pushes down must be mapped back to
		// adapter indexes in the click listener below.
		listView.getRefreshableView().addHeaderView(header, null, false);
		adapter = new ThreadAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// For example, with one header row, list position 3 is thread index 2. Taps on the
				// header or the footer fall outside 0 to count-1 and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < adapter.getCount()) {
					ThreadContent thread = adapter.getItem(index);
					activity.goDetail(thread.getId(), thread.getForumtype());
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host already keeps a reply for this tab, so the tab was shown before and redraws
		// without a request.
		if (getResBean() != null) {
			refreshView(false);
		} else {
			listView.showFootFirstLoading();
			activity.doGetGroupThreadList(getPageIndex(), false, true, this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// refreshView and onDataAcquiredSuccess check this null and return, so replies arriving
		// after the view is gone touch no dead views.
		listView = null;
	}

	/** The reply kept by the host for this tab. */
	private ResBean getResBean() {
		// Any index other than 0 or 1 maps to the elite slot; setResBean and setCursor map it the
		// same way.
		switch (getPageIndex()) {
		case 0:
			return activity.getResAllBean();
		case 1:
			return activity.getResNewBean();
		default:
			return activity.getResBestBean();
		}
	}

	private void setResBean(ResBean resBean) {
		switch (getPageIndex()) {
		case 0:
			activity.setAllResData(resBean);
			break;
		case 1:
			activity.setNewResData(resBean);
			break;
		default:
			activity.setBestResData(resBean);
			break;
		}
	}

	/** The all tab pages by the threads' last reply time (lasttime), the others by addtime. */
	private void setCursor(ThreadContent last) {
		switch (getPageIndex()) {
		case 0:
			// The all tab's cursor is lasttime, stored through setAllAddtime as named.
			activity.setAllAddtime(last.getLasttime());
			break;
		case 1:
			activity.setNewAddtime(last.getAddtime());
			break;
		default:
			activity.setBestAddtime(last.getAddtime());
			break;
		}
	}

	/**
	 * true reloads this tab from its first page; false redraws it from the kept reply (the follow
	 * state changed).
	 */
	public void refreshView(boolean isPullRefresh) {
		if (listView == null) {
			return;
		}
		// A pull refresh only sends the first-page request. The shown list is replaced when the
		// reply arrives, and hasMore is true again so paging can resume.
		if (isPullRefresh) {
			hasMore = true;
			activity.doGetGroupThreadList(getPageIndex(), false, true, this);
			return;
		}
		ResBean resBean = getResBean();
		// When nothing is kept yet, there is nothing to redraw.
		if (resBean != null) {
			showGroup(resBean.getGroup());
			adapter.setThreads(resBean.getGroupThreadList());
		}
	}

	/** Reply of the request this tab sent through the host; isPullRefresh: it was a first page. */
	public void onDataAcquiredSuccess(int reqNo, int code, String msg, String data, boolean isPullRefresh) {
		// Replies to other requests the host passes here are ignored, as are replies that come
		// after the view is gone.
		if (listView == null || reqNo != 3003) {
			return;
		}
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		if (code != 100 || StringUtils.isEmpty(data) || "[]".equals(data)) {
			// On failure or an empty body, a first page with nothing shown switches to the empty
			// text (the server message or a retry hint). Otherwise, only while a network is
			// available, the footer is removed and the message is toasted; with no network nothing
			// on screen changes.
			if (isPullRefresh && adapter.getCount() == 0) {
				listView.dismissFoot();
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(StringUtils.isEmpty(msg) ? "加载失败，下拉重试" : msg);
			} else if (NetworkUtils.isNetworkAvailable(activity)) {
				listView.dismissFoot();
				showToast(msg);
			}
			return;
		}
		ResBean page = JSON.parseObject(data, ResBean.class);
		List<ThreadContent> threads = page.getGroupThreadList() == null ? new ArrayList<ThreadContent>()
				: page.getGroupThreadList();
		ResBean kept = getResBean();
		// A next page is added to a copy of the kept threads, while a first page replaces them.
		// The copy leaves the list the adapter holds unchanged until setThreads swaps it.
		if (!isPullRefresh && kept != null && kept.getGroupThreadList() != null) {
			List<ThreadContent> all = new ArrayList<ThreadContent>(kept.getGroupThreadList());
			all.addAll(threads);
			page.setGroupThreadList(all);
		} else {
			page.setGroupThreadList(new ArrayList<ThreadContent>(threads));
		}
		// The whole new reply, carrying the merged threads, replaces the kept one, so the circle
		// info always comes from the latest page.
		setResBean(page);
		if (!threads.isEmpty()) {
			// The cursor is the last thread of this page, not of the merged list; an empty page
			// leaves the previous cursor.
			setCursor(threads.get(threads.size() - 1));
		}
		// A page at least pageSize long may have more. With pageSize 20, a page of 20 threads
		// keeps the loading footer, 7 threads shows the end message, and an empty merged list
		// shows the no-data footer.
		hasMore = threads.size() >= activity.pageSize;
		if (hasMore) {
			listView.showFootLoading();
		} else if (page.getGroupThreadList().isEmpty()) {
			listView.showNoDataFootTv();
		} else {
			listView.showFootMsg();
		}
		emptyText.setVisibility(View.GONE);
		showGroup(page.getGroup());
		adapter.setThreads(page.getGroupThreadList());
	}

	/** Shows the circle and tells the host which circle the tabs show. */
	private void showGroup(GroupItem group) {
		if (group == null) {
			return;
		}
		// Copied into the host so its own actions can read the circle now shown; every reply that
		// has a group overwrites them.
		activity.groupName = group.getGname();
		activity.groupDesc = group.getGdesc();
		activity.shareTitle = group.getShare_text();
		activity.followState = group.getFollow();
		activity.publishGid = group.getGid();
		groupNameText.setText(group.getGname());
		groupDescText.setText(group.getGdesc());
		// follow is the string "1" when the circle is followed; any other value, null included,
		// shows the follow prompt.
		boolean following = "1".equals(group.getFollow());
		followButton.setText(following ? "已关注" : "+关注");
		followButton.setSelected(following);
	}

	/**
	 * The "more" popup's favourite button: isMyTheme true takes the thread out of the favourites,
	 * false adds it.
	 */
	public void reFreshMorePop(String tid, boolean isMyTheme) {
		// The favourite request is sent and the rows are changed at once, without waiting for its
		// reply.
		activity.doSetUserFavInsert(isMyTheme, tid);
		for (int i = 0; i < adapter.getCount(); i++) {
			ThreadContent thread = adapter.getItem(i);
			if (tid != null && tid.equals(thread.getId())) {
				// isMyTheme true means the thread was a favourite, so ufav becomes "0". Every row
				// with that id is changed, but nothing here redraws the list.
				thread.setUfav(isMyTheme ? "0" : "1");
			}
		}
		showToast(isMyTheme ? "取消收藏！" : "收藏成功！");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView(true);
	}

	@Override
	public void onLastItemVisible() {
		// An empty list never asks for a next page, and no footer is set here; the footer stays
		// the one the last reply chose.
		if (hasMore && adapter.getCount() > 0) {
			activity.doGetGroupThreadList(getPageIndex(), false, false, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thread_publish:
			activity.publishTheme(getPageIndex());
			break;
		case R.id.thread_group_follow:
			activity.showSetFollowDialog();
			break;
		default:
			break;
		}
	}

	/** "只看本城": only the threads of the user's city. */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The filter is stored in the host for this tab, then the tab reloads from its first page.
		activity.setIsCity(getPageIndex(), isChecked ? "1" : "0");
		refreshView(true);
	}

	private void showToast(String text) {
		// Null or empty text shows no toast.
		if (!StringUtils.isEmpty(text)) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** The threads of this tab: author, time, text, first picture, praises, replies, "more". */
	private class ThreadAdapter extends BaseAdapter {

		private List<ThreadContent> threads = new ArrayList<ThreadContent>();

		void setThreads(List<ThreadContent> list) {
			// A null list becomes an empty one. Otherwise the adapter holds the given list itself,
			// the same object the kept reply holds.
			threads = list == null ? new ArrayList<ThreadContent>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return threads.size();
		}

		@Override
		public ThreadContent getItem(int position) {
			return threads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_group_thread, null);
			}
			final ThreadContent thread = threads.get(position);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.thread_avatar);
			TextView nickname = (TextView) convertView.findViewById(R.id.thread_nickname);
			TextView time = (TextView) convertView.findViewById(R.id.thread_time);
			TextView content = (TextView) convertView.findViewById(R.id.thread_content);
			ImageView pic = (ImageView) convertView.findViewById(R.id.thread_pic);
			TextView praise = (TextView) convertView.findViewById(R.id.thread_praise);
			TextView replies = (TextView) convertView.findViewById(R.id.thread_reply);
			final ImageView more = (ImageView) convertView.findViewById(R.id.thread_more);
			nickname.setText(thread.getUnickname());
			try {
				// addtime is parsed as an int for AppUtils.ParseDate; a value that will not parse
				// shows a blank time instead of throwing out of getView.
				time.setText(AppUtils.ParseDate(Integer.parseInt(thread.getAddtime())));
			} catch (NumberFormatException e) {
				time.setText("");
			}
			content.setText(thread.getContent());
			// An empty count shows as 0, e.g. "赞 0".
			praise.setText("赞 " + (StringUtils.isEmpty(thread.getPraise()) ? "0" : thread.getPraise()));
			replies.setText("回复 " + (StringUtils.isEmpty(thread.getReplies()) ? "0" : thread.getReplies()));
			if (!StringUtils.isEmpty(thread.getAvatar())) {
				ImageLoader.getInstance().displayImage(thread.getAvatar(), avatar, AppUtils.getOptions());
			} else {
				// The default avatar is set explicitly so a recycled row does not keep an earlier
				// thread's avatar.
				avatar.setImageResource(R.drawable.ic_default_male);
			}
			final String imageUrl = thread.getAttachment() != null && !thread.getAttachment().isEmpty()
					? thread.getAttachment().get(0).getUrl() : null;
			if (imageUrl != null) {
				pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imageUrl, pic, AppUtils.getOptions());
			} else {
				pic.setVisibility(View.GONE);
			}
			// The listeners are set again on every bind, so a recycled row always acts on the
			// thread it shows now.
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(thread.getUid())) {
						AppUtils.toUserCenter(activity, thread.getUid());
					}
				}
			});
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The thread id is passed twice, and a ufav of "1" tells the popup the thread
					// is already a favourite. The image URL, the share link, this tab's index, the
					// constant 1 and this fragment go along as they stand.
					activity.showItemMorePop(more, thread.getId(), "1".equals(thread.getUfav()), imageUrl,
							thread.getId(), thread.getContent(), thread.getSharethreadurl(), getPageIndex(), 1,
							ThreadListFragment.this);
				}
			});
			return convertView;
		}
	}
}
