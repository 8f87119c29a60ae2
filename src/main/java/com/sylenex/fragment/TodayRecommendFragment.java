/*
 * Shows a paged list of recommendation groups fetched by POST, with pull-down to restart from the
 * first page and pull-up or scrolling near the end to load more. onCreateView builds the view and
 * listeners once, keeps the root view in a static field, and starts the first fetch.
 * getTodayRecommend parses each response into arrayList and posts a message to handler, which
 * either installs a new adapter for a first page or notifies the existing one. Paging rests on the
 * static timestamp and isfirstPage, which removeRootView resets along with the cached view.
 */
package com.sylenex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.R;
import com.sylenex.adapter.TodayRecommendAdapter;
import com.sylenex.bean.TodayReStatus;
import com.sylenex.bean.TodayRecommend;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayRecommendFragment extends Fragment{
	private static final String TAG = "TodayRecommendFragment";
	/**
	 * Single shared instance returned by newInstance, created on the first call.
	 */
	private static TodayRecommendFragment todayRecommendFragment = null;
	/**
	 * Static so the inflated tree outlives the fragment's view; onCreateView rebuilds it only
	 * after removeRootView has cleared it.
	 */
	private static View rootView;
	
	private PullToRefreshListView forum_listView;
	private View footView;
	private ProgressBar loading_bar;
	private LinearLayout no_data_ll;
	/**
	 * Stays true until handler processes message 0; while true, a successful response replaces
	 * arrayList instead of appending to it.
	 */
	private static boolean isfirstPage = true;
	private TodayRecommendAdapter todayRecommendAdapter ;
	
	/**
	 * Cursor sent with each request: null asks for the first page, otherwise it holds the
	 * "timestamp" of the last group in the previous response.
	 */
	public static String timestamp = null;
	private ArrayList<TodayReStatus> arrayList = new ArrayList<TodayReStatus>();
	private AsyncHttpClient client;
	
	public static TodayRecommendFragment newInstance() {
		if (todayRecommendFragment == null) {
			todayRecommendFragment = new TodayRecommendFragment();
		}
		return todayRecommendFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Everything in this block runs once per cached root view, so listeners and the first
		// fetch are not repeated when the fragment is shown again.
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_today_recommend, null);
			forum_listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);
			
			footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
			// Adds the footer to the inner ListView only if it has none yet.
			if (forum_listView.getRefreshableView().getFooterViewsCount() == 0 ) {
				forum_listView.getRefreshableView().addFooterView(footView);
			}
			
			forum_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads more once scrolling stops with the last visible row at or past the
					// second-to-last item, e.g. with count 12 it fires at position 10; the
					// loading_ll visibility serves as a busy flag, so no second request starts
					// while one is pending.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 2
							&& footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE ) {
						footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
						getTodayRecommend();
					}
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			
			forum_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					//从头刷新
					isfirstPage = true;
					// Resetting both makes the next response replace the list, starting from the
					// first page.
					timestamp = null;
					getTodayRecommend();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					//向底下加载
					footView.findViewById(R.id.no_more_tv).setVisibility(View.GONE);
					// Keeps the current timestamp, so the request continues after the last loaded
					// group.
					getTodayRecommend();
				}
			});
			
			// One client is created and reused for every request.
			if (client == null) {
				client = new AsyncHttpClient();
			}
			getTodayRecommend();
		}
		
		// The cached view may still belong to an earlier container; detaching it lets the caller
		// attach it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	/**
	 * Posts the site id and the current cursor; on success the result reaches the UI through
	 * handler message 0 or 2.
	 */
	private void getTodayRecommend() {
		RequestParams params = new RequestParams();
		params.put("siteid", Util.getSiteId(getActivity()));
		params.put("timestamp", timestamp);
		client.post("http://api.example/port.php/MemberCenter/getTodayRecommendList", params, new TextHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Only a Code of 100 changes the list; any other code still runs the finally
					// block.
					if (Integer.parseInt(jsonObject.getString("Code")) == 100) {
						//如果是第一页，清空数组
						if (isfirstPage) {
							timestamp = null;
							arrayList.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Data");
						// An empty Data array on a later page leaves both the list and the no-data
						// panel as they are.
						if (jsonArray.length() > 0) {
							no_data_ll.setVisibility(View.GONE);
							for (int i = 0; i < jsonArray.length(); i ++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								TodayReStatus todayReStatus = new TodayReStatus();
								todayReStatus.setId(obj.getString("id"));
								todayReStatus.setCreated_at(obj.getString("timestamp"));
								ArrayList<TodayRecommend> todayRecommends = new ArrayList<TodayRecommend>();
								JSONArray todayRecommendsJsonArray = obj.getJSONArray("lists");
								for (int j = 0; j < todayRecommendsJsonArray.length(); j++) {
									JSONObject todayRecommendJSONObject = todayRecommendsJsonArray.getJSONObject(j);
									TodayRecommend todayRecommend = new TodayRecommend();
									todayRecommend.setId(todayRecommendJSONObject.getString("id"));
									todayRecommend.setCtype(todayRecommendJSONObject.getString("ctype"));
									todayRecommend.setImg(todayRecommendJSONObject.getString("img"));
									todayRecommend.setLinkid(todayRecommendJSONObject.getString("linkid"));
									todayRecommend.setOrderby(todayRecommendJSONObject.getString("orderby"));
									todayRecommend.setPid(todayRecommendJSONObject.getString("pid"));
									todayRecommend.setSiteid(todayRecommendJSONObject.getString("siteid"));
									todayRecommend.setTitle(todayRecommendJSONObject.getString("title"));
									todayRecommends.add(todayRecommend);
								}
								todayReStatus.setTodayRecommends(todayRecommends);
								arrayList.add(todayReStatus);
								// Only the last group's timestamp becomes the cursor for the next
								// page.
								if (i == jsonArray.length()-1) {
									timestamp = obj.getString("timestamp");
								}
							}
						} else if (isfirstPage) {
							no_data_ll.setVisibility(View.VISIBLE);
						}
					}
				} catch (NumberFormatException e) {
					// Parse errors are only logged; the finally block still hides the loading bar
					// and ends the refresh.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					loading_bar.setVisibility(View.GONE);
					// Message 0 builds a fresh adapter for a first page, and 2 refreshes the
					// existing one after an append.
					if (isfirstPage) {
						handler.sendEmptyMessage(0);
					}else {
						handler.sendEmptyMessage(2);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// No message is sent on failure, so isfirstPage and timestamp keep their values
				// and the same page is requested next time.
				loading_bar.setVisibility(View.GONE);
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
				Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
				if (forum_listView.isRefreshing()) {
					forum_listView.onRefreshComplete();
				}
			}
			
		});
	}
	
	/**
	 * Applies the UI changes that follow each successful response.
	 */
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The adapter wraps the same arrayList, so later appends show up after
				// notifyDataSetChanged.
				todayRecommendAdapter = new TodayRecommendAdapter(getActivity(), arrayList);
				forum_listView.setAdapter(todayRecommendAdapter);
				loading_bar.setVisibility(View.GONE);
				// From here on responses append, until a pull-down or removeRootView sets the flag
				// again.
				isfirstPage  = false;
			}else if (msg.what == 1) {
				
			}else if (msg.what == 2) {
				//如果不是第一页刷新
				todayRecommendAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
			}
			// Ends the pull-to-refresh animation for either message.
			if (forum_listView.isRefreshing()) {
				forum_listView.onRefreshComplete();
			}
		};
	};
	/**
	 * 清除缓存的根视图并重置分页状态
	 */
	public static void removeRootView() {
		// The next onCreateView then inflates a new tree and fetches from the first page.
		rootView = null;
		timestamp = null;
		isfirstPage = true;
	}
	
}
