/*
 * Shows a group's elite threads in a pull-to-refresh list and loads them one page at a time.
 * initData posts a request and parses each response into statusArrayList. The first page also sets
 * circle. It then posts message 0 or 2 to handler, which builds or refreshes ThemeAdapter on the
 * main thread. addTime, isfirstPage and hasMoreData carry the paging state between requests. A
 * scroll to the bottom, a pull gesture or a tab re-click starts the next load.
 */
package com.sylenex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.DetailActivity;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.GroupActivity;
import com.sylenex.R;
import com.sylenex.adapter.ThemeAdapter;
import com.sylenex.bean.Circle;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EliteFragment extends Fragment {
	/**
	 * Backing list shared with ThemeAdapter. A first-page response clears it and later pages
	 * append to it, so the adapter always sees one growing list.
	 */
	private ArrayList<Status> statusArrayList = new ArrayList<Status>();
	/**
	 * Cached instance returned by newInstance. onDestroy clears it only while it still points at
	 * the fragment being destroyed.
	 */
	private static EliteFragment listViewFragment;
	private ThemeAdapter squareAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private static final String TAG = "ThemeFragment";
	private Circle circle;
	private ProgressBar loading_bar;
	/**
	 * Paging cursor: the addtime of the last thread in the most recent non-empty page. It is sent
	 * as "addtime" only when not loading the first page.
	 */
	private String addTime = null;
	/**
	 * Set false when a page comes back with no threads, which stops the scroll-to-bottom trigger.
	 * Pull-down refresh and removeRootView set it back to true.
	 */
	private boolean hasMoreData = true;
	/**
	 * Static, so it is held by the class rather than by one fragment. It decides whether a
	 * response replaces the list and rebuilds circle, or only appends threads. Only message 0
	 * turns it false, after the adapter exists.
	 */
	private static boolean isfirstPage = true;
	private View footView;
	private AsyncHttpClient client;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// circle stays null if the first response had no usable group. Then no adapter is
			// built and isfirstPage stays true, so the next load is treated as a first page again.
			if (msg.what == 0 && circle != null) {
				squareAdapter = new ThemeAdapter(pullToRefreshListView.getContext(), circle,
						statusArrayList);
				pullToRefreshListView.setAdapter(squareAdapter);
				isfirstPage = false;
			} else if (msg.what == 2) {
				// Message 2 is sent only while isfirstPage is false, which happens only after
				// message 0 has created squareAdapter.
				squareAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
			}
			// Both message kinds end the pull indicator, so a pull gesture finishes whichever page
			// it loaded.
			if (pullToRefreshListView.isRefreshing()) {
				pullToRefreshListView.onRefreshComplete();
			}
		};
	};

	private LinearLayout no_data_ll;
	private View rootView;

	public static EliteFragment newInstance() {
		if (listViewFragment == null) {
			listViewFragment = new EliteFragment();
		}
		return listViewFragment;

	}
	
	/**
	 * Drops the cached view and resets paging. The next onCreateView then rebuilds everything and
	 * starts again from the first page.
	 */
	public void removeRootView(){
		rootView = null;
		addTime = null;
		isfirstPage = true;
		hasMoreData = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, listeners, the first load and the receiver are set up only while no cached view
		// exists. Later calls return the same view.
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(
					R.layout.fragment_square, null);
			footView = getActivity().getLayoutInflater().inflate(
					R.layout.listview_footer, null);
			no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			pullToRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.pull_refresh_listview);
			// The guard keeps the footer from being added a second time to the same list.
			if (pullToRefreshListView.getRefreshableView()
					.getFooterViewsCount() == 0) {
				pullToRefreshListView.getRefreshableView().addFooterView(
						footView);
			}
			pullToRefreshListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Loads more when scrolling stops within two rows of the end. getCount
							// includes the header rows and the footer. For example, with a count
							// of 12, a last visible position of 10 or more triggers the load.
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
									&& view.getLastVisiblePosition() >= view
											.getCount() - 2) {
								// A visible loading_ll means a request is already running. Message
								// 2 or onFailure hides it again, so it stops a second load from
								// starting on top of the first.
								if (hasMoreData
										&& footView.findViewById(R.id.loading_ll)
												.getVisibility() == View.GONE) {
									footView.findViewById(R.id.loading_ll)
											.setVisibility(View.VISIBLE);
									initData();
									Log.d("liux", "-------------滑动到了底部");
								}

							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

						}
					});

			pullToRefreshListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// the first two list positions are header rows
							if (position > 1
									&& position < statusArrayList.size() + 2) {
								Status status = statusArrayList
										.get(position - 2);
								String tid = statusArrayList.get(position - 2)
										.getId();
								Intent intent = new Intent();
								intent.putExtra("tid", tid);
								// An isWeb value of 1 opens the thread in the web view activity;
								// any other value opens the native detail screen.
								if (status.getIsWeb() == 1) {
									intent.setClass(getActivity(),
											DetailWebViewActivity.class);
								} else {
									intent.setClass(getActivity(),
											DetailActivity.class);
								}
								startActivity(intent);
							}
						}
					});
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(getActivity()
									.getApplicationContext(), System
									.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Clearing the cursor and flags makes the response replace the list
							// and rebuild circle instead of appending to it.
							addTime = null;
							isfirstPage = true;
							hasMoreData = true;
							initData();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(getActivity()
									.getApplicationContext(), System
									.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Pull-up hides the "no more" text and asks for the page after the
							// current addTime cursor.
							footView.findViewById(R.id.no_more_tv).setVisibility(
									View.GONE);
							initData();
						}
					});
			if (client == null) {
				client = new AsyncHttpClient();
			}
			initData();
			IntentFilter filter_message = new IntentFilter();
			filter_message.addAction("attention_changed");
			// The receiver is registered only when the view is built, and onDestroy unregisters
			// it.
			getActivity().registerReceiver(attentionReceiver, filter_message);
		}
		// A view can have only one parent. A cached rootView still attached to an earlier
		// container must be detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("gid", GroupActivity.cId);
		params.put("uid", Util.getUid(getActivity()));
		params.put("siteid", Util.getSiteId(getActivity()));
		// On the first page addTime is left out, so the server returns the newest threads.
		if (!isfirstPage) {
			params.put("addtime", addTime);
		}
		params.put("tab", "elite");
		client.post("http://w.appserver.example/port.php/Group/getGroupThreadList", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				Log.d(TAG, "onFailure----initData-----" + errorResponse);
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
				loading_bar.setVisibility(View.GONE);
				if (pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
				// getActivity() returns null once the fragment is detached; the toast is skipped
				// in that case.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					Log.d(TAG, "responseString-------------" + responseString);
					JSONObject json = new JSONObject(responseString);
					// "Code" is read as a string and then parsed. A non-numeric value throws
					// NumberFormatException, which is caught below. Only code 100 updates the
					// list.
					int code = Integer.parseInt(json.getString("Code"));
					if (code == 100) {
						JSONObject dataJSONObject = json.getJSONObject("Data");
						// The first page also carries the group header. circle is rebuilt from it
						// and the old threads are cleared before the new ones are added.
						if (isfirstPage) {
							statusArrayList.clear();
							JSONObject groupJSONObject = dataJSONObject
									.getJSONObject("Group");
							circle = new Circle();
							circle.setId(groupJSONObject.getString("id"));
							circle.setPid(groupJSONObject.getString("pid"));
							circle.setIcon(groupJSONObject.getString("icon"));
							circle.setTitle(groupJSONObject.getString("title"));
							circle.setDescription(groupJSONObject
									.getString("description"));
							circle.setIsFollow(groupJSONObject
									.getInt("follow"));
							circle.setCount(groupJSONObject.getInt("tcount"));
						}
						JSONArray dataJsonArray = dataJSONObject
								.getJSONArray("GroupThreadList");
						// An empty page marks the end of the data. On the first page it also shows
						// the empty-state layout.
						if (dataJsonArray.length() > 0) {
							no_data_ll.setVisibility(View.GONE);
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject dataListJSONObject = dataJsonArray
										.getJSONObject(i);
								Status status = new Status();
								status.setId(dataListJSONObject.getString("id"));
								status.setIsFav(dataListJSONObject
										.getInt("ufav"));
								status.setGid(dataListJSONObject.getString("gid"));
								status.setText(dataListJSONObject
										.getString("content"));
								status.setStatusType(0);
								status.setFavorite_count(dataListJSONObject.getInt("praise"));
								status.setComments_count(dataListJSONObject.getInt("replies"));
								status.setCreated_at(dataListJSONObject
										.getString("lasttime"));
								status.setCreated_at(dataListJSONObject
										.getString("addtime"));
								status.setFavorite_count(dataListJSONObject
										.getInt("praise"));
								status.setPicNum(dataListJSONObject
										.getInt("picnum"));
								status.setTime(dataListJSONObject
										.getString("addtime"));
								status.setCType(dataListJSONObject
										.getInt("ctype"));
								status.setIsWeb(dataListJSONObject
										.getInt("isweb"));
								status.setTags(dataListJSONObject
										.getString("tags"));
								status.setShare(dataListJSONObject
										.getString("sharethreadurl"));
								status.setLevel_url(dataListJSONObject.getJSONObject("UserGroup").getString("sgimg"));
								User user = new User();
								user.setScreen_name(dataListJSONObject
										.getString("unickname"));
								user.setUserColor(dataListJSONObject.getInt("uexploit"));
								user.setProfile_image_url(dataListJSONObject
										.getString("uavatar"));
								user.setSex(Integer.parseInt(dataListJSONObject.getString("usex")));
								status.setUser(user);
								JSONArray imgArray = dataListJSONObject
										.getJSONArray("Attachment");
								// Each attachment URL gets a suffix asking for a 150 by 150 image.
								String[] url = new String[imgArray.length()];
								for (int j = 0; j < imgArray.length(); j++) {
									url[j] = imgArray.getJSONObject(j)
											.getString("url")
											+ "?imageView2/1/w/150/h/150";
								}
								status.setBmiddle_pic(url);
								statusArrayList.add(status);
								// The addtime of the page's last thread becomes the cursor for the
								// next request.
								if (i == dataJsonArray.length() - 1) {
									addTime = dataListJSONObject
											.getString("addtime");
								}
							}
						} else {
							hasMoreData = false;
							if(isfirstPage){
								no_data_ll.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (NumberFormatException e1) {
					// After a parse error, any threads added before the failing item stay in the
					// list.
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block runs even after parse errors or a code other than 100. The
					// handler therefore always ends the refresh indicator, and for later pages it
					// also hides the footer spinner.
					loading_bar.setVisibility(View.GONE);
					if (isfirstPage) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(attentionReceiver);
		// The static reference is cleared only if it still points at this instance, so a newer
		// instance stays cached.
		if (listViewFragment == this) {
			listViewFragment = null;
		}
	}

	/**
	 * Keeps the group's follow state in step with "attention_changed" broadcasts and redraws the
	 * list so the adapter shows the new state.
	 */
	private BroadcastReceiver attentionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("attention_changed")) {
				boolean isAttention = intent.getBooleanExtra("isAttention",
						false);
				// Broadcasts that arrive before the first page has built circle and the adapter
				// are ignored.
				if (circle == null || squareAdapter == null) {
					return;
				}
				if (isAttention) {
					circle.setIsFollow(1);
				} else {
					circle.setIsFollow(0);
				}
				squareAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Scrolls to the top and starts a refresh, but only once the list holds at least one thread.
	 */
	public void onTabReClick() {
		if (statusArrayList.size() > 0) {
			pullToRefreshListView.getRefreshableView().setSelection(0);
			pullToRefreshListView.setRefreshing();
		}
	}
}
