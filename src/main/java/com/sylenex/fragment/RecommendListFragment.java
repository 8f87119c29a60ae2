/*
 * Each instance shows one tab, picked by its position argument. The item list lives in the host's
 * listsByTab map and the paging cursor in timestampByTab, so a recreated view redraws from them
 * without a new request. Pulling to refresh and reaching the bottom call the host's
 * doGetRecommListByType, with the first-page flag true or false. The host passes the reply to
 * onDataAcquiredSuccess, which parses the groups, adds their items to the kept list and sets the
 * footer and the empty view.
 */
package com.sylenex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.RecommendNotifyActivity;
import com.sylenex.bean.entity.RecommendItem;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日推荐的一个标签页：这个分类推荐的贴子，下拉刷新，滑到底加载下一页，点击打开贴子。The data is asked for
 * through RecommendNotifyActivity.doGetRecommListByType (request 2036) and kept in the activity's maps
 * under this page's position. The reply is a list of recommendation groups {timestamp, lists:[..]},
 * newest first; a page's items are those of its groups, and the last group's timestamp is the cursor of
 * the next page.
 */
public class RecommendListFragment extends Fragment implements OnRefreshListener<ListView>,
		OnLastItemVisibleListener, AdapterView.OnItemClickListener {

	private static final String ARG_POSITION = "position";

	private int position;
	private PullToRefreshListView listView;
	private TextView emptyView;
	private ItemAdapter adapter;
	/**
	 * Set when a reply has fewer groups than the host's pageSize, or when it fails or is empty;
	 * while set, onLastItemVisible sends nothing until a pull refresh clears it.
	 */
	private boolean noMoreData = false;

	public static RecommendListFragment newInstance(int position) {
		RecommendListFragment fragment = new RecommendListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	private RecommendNotifyActivity host() {
		return (RecommendNotifyActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment without arguments shows tab 0.
		position = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
		View root = inflater.inflate(R.layout.fragment_recommend_list, container, false);
		listView = (PullToRefreshListView) root.findViewById(R.id.recommend_listview);
		emptyView = (TextView) root.findViewById(R.id.recommend_empty_tv);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.setOnItemClickListener(this);

		// Any list already kept for this position, even an empty one, is shown without a request.
		List<RecommendItem> kept = host().listsByTab.get(position);
		if (kept == null) {
			listView.showFootFirstLoading();
			host().doGetRecommListByType(position, false, true, this);
		} else {
			adapter.setItems(kept);
		}
		return root;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears the end-of-data mark so the bottom can load again once the new first page is in.
		noMoreData = false;
		host().doGetRecommListByType(position, false, true, this);
	}

	@Override
	public void onLastItemVisible() {
		// The count check keeps a list with nothing in it from asking for a next page.
		if (!noMoreData && adapter.getCount() > 0) {
			listView.showFootLoading();
			host().doGetRecommListByType(position, false, false, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Header and footer rows do not give a RecommendItem (they may give null), so the
		// instanceof check ignores them.
		Object item = parent.getItemAtPosition(pos);
		if (item instanceof RecommendItem) {
			host().clickThemeItem(((RecommendItem) item).getTid(), ((RecommendItem) item).getType());
		}
	}

	/**
	 * 请求2036的回复（由RecommendNotifyActivity转来）。isRefresh：第一页
	 */
	public void onDataAcquiredSuccess(int actId, int code, String msg, String data, boolean isRefresh) {
		// A reply can arrive after the fragment has left its activity or before its view exists;
		// either way it is dropped.
		if (getActivity() == null || listView == null) {
			return;
		}
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		RecommendNotifyActivity activity = host();
		// The list is created on the first reply for this position and stored in the host; later
		// replies add to that same object, which the adapter also holds.
		List<RecommendItem> list = activity.listsByTab.get(position);
		if (list == null) {
			list = new ArrayList<RecommendItem>();
			activity.listsByTab.put(position, list);
		}
		// A body of "[]" is handled like an empty one: no groups, so the end of the data is
		// reached.
		if (code == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
			JSONArray groups = JSON.parseArray(data);
			String cursor = null;
			for (int i = 0; i < groups.size(); i++) {
				JSONObject group = groups.getJSONObject(i);
				// Groups come newest first, so after the loop cursor holds the last (oldest)
				// group's timestamp, which becomes the next page's cursor. Each item is stamped
				// with its own group's timestamp.
				cursor = group.getString("timestamp");
				JSONArray items = group.getJSONArray("lists");
				for (int j = 0; items != null && j < items.size(); j++) {
					RecommendItem item = items.getJSONObject(j).toJavaObject(RecommendItem.class);
					if (StringUtils.isEmpty(item.getTid())) {
						// An item without tid takes the linkid field of the same JSON object, so a
						// click still has an id to open.
						item.setTid(items.getJSONObject(j).getString("linkid"));
					}
					item.setTimestamp(cursor);
					list.add(item);
				}
			}
			activity.timestampByTab.put(position, cursor);
			// Groups are counted against pageSize, not items. With pageSize 10, a reply of 10
			// groups of 3 items each means more may follow; 9 groups means the end.
			noMoreData = groups.size() < activity.pageSize;
		} else {
			noMoreData = true;
			// Only a server error shows its message; a successful but empty reply stays silent.
			if (code != 100 && !StringUtils.isEmpty(msg)) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		}
		adapter.setItems(list);
		// No footer for an empty list, the end message when there is no more data, otherwise the
		// loading footer that waits for the next page.
		if (list.isEmpty()) {
			listView.dismissFoot();
		} else if (noMoreData) {
			listView.showFootMsg();
		} else {
			listView.showFootLoading();
		}
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 推荐贴子的行：图片、标题和推荐时间 */
	private class ItemAdapter extends BaseAdapter {

		private List<RecommendItem> items = new ArrayList<RecommendItem>();
		/**
		 * These pictures are cached on disk as well as in memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.detail_loading)
				.showImageForEmptyUri(R.drawable.detail_loading)
				.showImageOnFail(R.drawable.detail_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		void setItems(List<RecommendItem> items) {
			// The adapter keeps the very list it is given, not a copy, so items the reply adds to
			// it show after notifyDataSetChanged.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public RecommendItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_list_item, null);
			}
			RecommendItem item = items.get(position);
			ImageLoader.getInstance().displayImage(item.getImg(),
					(ImageView) convertView.findViewById(R.id.recommend_item_img), options);
			((TextView) convertView.findViewById(R.id.recommend_item_title)).setText(item.getTitle());
			String time = "";
			if (!StringUtils.isEmpty(item.getTimestamp())) {
				// The timestamp string is parsed as an int before AppUtils.ParseDate formats it;
				// an empty timestamp leaves the time blank.
				time = AppUtils.ParseDate(Integer.parseInt(item.getTimestamp()));
			}
			((TextView) convertView.findViewById(R.id.recommend_item_time)).setText(time);
			return convertView;
		}
	}
}
