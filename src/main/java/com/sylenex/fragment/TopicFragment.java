/*
 * onCreateView builds the list from the TopicBean cached in MainActivity, or starts the first load
 * if nothing is cached. Pulling down and refreshView(true) both restart from the newest threads,
 * and reaching the last row asks for the next page. onDataAcquiredSuccess merges each reply into
 * both the adapter and the cached bean, then moves the cursor. The loading and noMoreData flags
 * decide when a page request may go out. Header taps open other activities, and row actions are
 * handed to MainActivity.
 */
package com.sylenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.activity.AllTopicNameActivity;
import com.sylenex.activity.DayTopPersonActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.activity.MakeFriendActivity;
import com.sylenex.activity.NewTopicListActivity;
import com.sylenex.adapter.TopicActionListener;
import com.sylenex.adapter.TopicAdapter;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.bean.response.TopicBean;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题选项卡：话题下的新帖（请求4001，按最后一帖的 addtime 翻页），与新帖广场用同样的列表。
 * 列表和翻页位置存在 MainActivity（setResTopicBean / setTopicAddtime），切回本选项卡时直接显示；
 * 请求经 MainActivity 发出，回复由它交回 onDataAcquiredSuccess。列表头是全部话题、新帖广场、
 * 24h人气榜和交友的入口。
 */
public class TopicFragment extends BaseFragment implements TopicActionListener, OnRefreshListener<ListView>,
		OnLastItemVisibleListener, View.OnClickListener {

	/**
	 * Threads asked for per request. A reply with fewer than this many marks the end of the list.
	 */
	private static final int PAGE_SIZE = 20;

	private PullToRefreshListView listView;
	private TopicAdapter adapter;
	/**
	 * Recomputed from each successful reply and checked by onLastItemVisible and onCreateView.
	 * Because it is a fragment field, it outlives a recreated view.
	 */
	private boolean noMoreData = false;
	/**
	 * True while a request is out. It blocks only page requests, so a refresh is sent even while
	 * one is pending.
	 */
	private boolean loading = false;

	public TopicFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.topic_fragment_list);
		View header = inflater.inflate(R.layout.fragment_topic_header, listView, false);
		header.findViewById(R.id.topic_entry_all).setOnClickListener(this);
		header.findViewById(R.id.topic_entry_new).setOnClickListener(this);
		header.findViewById(R.id.topic_entry_top).setOnClickListener(this);
		header.findViewById(R.id.topic_entry_friend).setOnClickListener(this);
		// The header is not selectable but still counts as a list position, so every row position
		// is shifted by getHeaderViewsCount.
		listView.addHeaderView(header, null, false);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Turns a list position into an adapter index. With one header, tapping the first
				// thread gives position 1, which becomes 0.
				onContentClicked(position - listView.getHeaderViewsCount());
			}
		});

		MainActivity main = getMain();
		TopicBean cached = main.getResTopicBean();
		List<TopicDetail> topics = cached == null ? null : cached.getTopicThreadList();
		// cached is null on first show, so the adapter then starts with a null list until the
		// first reply fills it.
		adapter = new TopicAdapter(main, topics, AppUtils.GetScreenWidth(main), this);
		adapter.setIsDismissItemMore(true);
		listView.setAdapter(adapter);
		// With nothing cached, the footer shows first loading and page one is fetched with a
		// dialog. With a cache, the rows are reused as they are and only an earlier end-of-list
		// footer is restored.
		if (cached == null) {
			listView.showFootFirstLoading();
			requestTopics(true, true);
		} else if (noMoreData) {
			listView.showFootMsg();
		}
		return view;
	}

	private MainActivity getMain() {
		return (MainActivity) getActivity();
	}

	/** refresh starts from the newest threads; otherwise the page after MainActivity's topicAddtime. */
	private void requestTopics(boolean showDialog, boolean refresh) {
		MainActivity main = getMain();
		// Returns while the fragment is detached. A page request is dropped while another is
		// pending, but a refresh still goes out.
		if (main == null || (loading && !refresh)) {
			return;
		}
		loading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(main));
		params.put("siteid", AppUtils.getSiteId(main) + "");
		params.put("tab", "allthread");
		// A refresh sends a null timestamp. Otherwise it sends the addtime of the last thread
		// received, so the server continues after it.
		params.put("timestamp", refresh ? null : main.getTopicAddtime());
		params.put("pagesize", PAGE_SIZE + "");
		main.getDataFromServer(4001, params, showDialog, refresh, this);
	}

	@Override
	public void onDataAcquiredSuccess(int what, int code, String msg, String data, boolean isFirstShow,
			boolean isRefresh) {
		// Only replies to request 4001 belong to this tab.
		if (what != 4001) {
			return;
		}
		// Cleared before the null checks, so a reply arriving after the view is gone does not
		// leave paging blocked.
		loading = false;
		MainActivity main = getMain();
		if (main == null || listView == null) {
			return;
		}
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		// A non-100 code or an empty body hides the footer and shows the server message, or a
		// default one. The cache and cursor stay unchanged, so the same page can be asked for
		// again.
		if (code != 100 || StringUtils.isEmpty(data)) {
			listView.dismissFoot();
			main.showToast(StringUtils.isEmpty(msg) ? "获取数据失败,请检查当前网络" : msg);
			return;
		}
		// A literal "[]" body means no threads and is not parsed. A missing list becomes empty so
		// the size checks below work.
		List<TopicDetail> topics = "[]".equals(data) ? null : JSON.parseObject(data, TopicBean.class).getTopicThreadList();
		if (topics == null) {
			topics = new ArrayList<TopicDetail>();
		}
		TopicBean bean = main.getResTopicBean();
		// A refresh, or a reply with nothing cached, starts a new bean and clears the cursor, and
		// the adapter is reset to this page. Otherwise the page is appended to the adapter.
		if (isRefresh || bean == null) {
			bean = new TopicBean();
			bean.setTopicThreadList(new ArrayList<TopicDetail>());
			main.setResTopicBean(bean);
			main.setTopicAddtime(null);
			adapter.updateData(topics, false, true, 1);
		} else {
			adapter.updateData(topics);
		}
		// The cached bean gets the same threads as the adapter, so onCreateView can rebuild the
		// list from it.
		bean.getTopicThreadList().addAll(topics);
		// An empty page leaves the cursor unchanged, which stays null right after a refresh.
		if (!topics.isEmpty()) {
			main.setTopicAddtime(topics.get(topics.size() - 1).getAddtime());
		}
		// For example, 20 threads means more may follow, while 13 means the end was reached.
		noMoreData = topics.size() < PAGE_SIZE;
		// The footer shows no data for an empty list, an end message after a short page, and
		// loading otherwise.
		if (bean.getTopicThreadList().isEmpty()) {
			listView.showNoDataFootTv();
		} else if (noMoreData) {
			listView.showFootMsg();
		} else {
			listView.showFootLoading();
		}
	}

	/** true reloads the threads from the server; false redraws what is shown. */
	@Override
	public void refreshView(boolean flag) {
		// Does nothing until onCreateView has built the adapter.
		if (adapter == null) {
			return;
		}
		if (flag) {
			requestTopics(false, true);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestTopics(false, true);
	}

	@Override
	public void onLastItemVisible() {
		// Asks for more only after at least one row is shown and the last page was full. Repeat
		// calls made while a page is in flight are dropped by requestTopics.
		if (!noMoreData && adapter.getCount() > 0) {
			listView.showFootLoading();
			requestTopics(false, false);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.topic_entry_all:
			target = AllTopicNameActivity.class;
			break;
		case R.id.topic_entry_new:
			target = NewTopicListActivity.class;
			break;
		case R.id.topic_entry_top:
			target = DayTopPersonActivity.class;
			break;
		// Covers topic_entry_friend, the only other view given this listener.
		default:
			target = MakeFriendActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), target));
	}

	// ---------------------------------------------------------------- rows of the list

	@Override
	public void onTopicTypeClicked(String typeName) {
		getMain().topicTypeClicked(typeName);
	}

	@Override
	public void onTopicShareClicked(String title, String content, String shareUrl, String imgUrl, int width,
			int height) {
		// Passes two thirds of each size, multiplying before the integer division. For example,
		// 300x450 becomes 200x300.
		getMain().topicShareClicked(title, content, shareUrl, imgUrl, 2 * width / 3, 2 * height / 3);
	}

	@Override
	public void onTopicShowMoreReplyClicked(String author, String tid) {
		getMain().topicShowMoreReplyClicked(author, tid);
	}

	@Override
	public void onTopicPraiseClicked(int position, String uid, String tid, boolean isPraise) {
		// The row's praise view is updated first, with the header count passed so the row can be
		// located, before MainActivity sends the praise.
		getMain().updatePraiseViewByPosition(listView, adapter, position, false, listView.getHeaderViewsCount());
		getMain().topicPraiseClicked(uid, tid, isPraise);
	}

	@Override
	public void onTopicHeadClicked(String uid) {
		getMain().topicHeadClicked(uid);
	}

	@Override
	public void showItemMorePop(View anchor, String tid, boolean isCollected) {
	}

	@Override
	public void onContentClicked(int position) {
		// The header count is already subtracted, so negative positions and those past the last
		// thread are ignored.
		if (position >= 0 && position < adapter.getCount()) {
			getMain().onTopicItemClick(getMain(), adapter, adapter.getTpid(position), position, false);
		}
	}

	@Override
	public void onADCancleClicked(int position) {
	}

	/** The tab has no reply box: the thread opens, where the reply is written. */
	@Override
	public void onTopicReplyClicked(int position, String author, String tid, String pid, String tuid, String fpid) {
		getMain().topicShowMoreReplyClicked(author, tid);
	}
}
