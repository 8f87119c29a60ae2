/*
 * Shows a pull-to-refresh list of daily recommendation groups fetched by HTTP POST, paging by the
 * timestamp of the last group received. onCreate reads the user fields from the launching Intent,
 * wires the scroll and refresh listeners and requests the first page. getTodayRecommend parses the
 * JSON reply into arrayList and then posts a message to handler, which on the main thread installs
 * a new adapter, refreshes the existing one, or only ends the refresh animation. The flags
 * isfirstPage, isLoading and mEmpty are shared by the listeners, the request callback and the
 * handler, and decide whether a reply replaces the list, extends it, or whether a request is made
 * at all.
 */
package com.sylenex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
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
import com.sylenex.adapter.TodayRecommendAdapter;
import com.sylenex.bean.TodayReStatus;
import com.sylenex.bean.TodayRecommend;
import com.sylenex.util.Util;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayRecommandActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "TodayRecommendFragment";

	private static View rootView;

	private AsyncHttpClient client;
	private PullToRefreshListView forum_listView;
	private ProgressBar loading_bar;
	/**
	 * Static, so it outlives this instance; it holds the timestamp of the last group in the latest
	 * non-empty reply and is sent as the page cursor whenever isfirstPage is false.
	 */
	public static String timestamp = null;
	private TodayRecommendAdapter todayRecommendAdapter;
	private ArrayList<TodayReStatus> arrayList = new ArrayList<TodayReStatus>();
	private LinearLayout no_data_ll;
	/**
	 * True means the next reply clears arrayList and makes handler build a new adapter;
	 * pull-to-refresh sets it back to true and handler message 0 clears it.
	 */
	private boolean isfirstPage = true;
	/**
	 * Set when a code-100 reply has an empty Data array; from then on scrolling makes no requests
	 * and pull-to-refresh only closes the spinner. This class never resets it.
	 */
	private boolean mEmpty = false;
	/**
	 * Keeps scrolling from starting a second request while one is running; both response callbacks
	 * clear it.
	 */
	private boolean isLoading = false;
	private String userid,username,userpic;
	private int unread,lastmid;
	private LinearLayout back_ll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_today_recommend);
		if (getIntent().getStringExtra("uid") != null) {
			userid = getIntent().getStringExtra("uid");
			username = getIntent().getStringExtra("uname");
			userpic=getIntent().getStringExtra("upic");
			unread=getIntent().getIntExtra("unread", 0);
			lastmid=getIntent().getIntExtra("lastmid", 0);
		} else {
			Toast.makeText(this, "用户信息出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		forum_listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		no_data_ll = (LinearLayout) findViewById(R.id.no_data_ll);
		back_ll=(LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, lastmid);


		forum_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the last visible row within two of
				// the end; with 20 rows, a last visible position of 18 or 19 triggers a request.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() >= view.getCount() - 2
							&& !mEmpty && !isLoading) {
						getTodayRecommend();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		forum_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (mEmpty) {
							handler.sendEmptyMessage(2);
						} else {
							// Do work to refresh the list here.
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Resetting the flag makes the request omit timestamp, so the server
							// is asked for the first page and the reply replaces the list.
							isfirstPage = true;
							getTodayRecommend();
						}
					}
				});

		if (client == null) {
			client = new AsyncHttpClient();
		}

		getTodayRecommend();
	}

	/**
	 * Message 0 follows a first-page load, 1 a later page, and 2 means nothing to load or a failed
	 * request; every branch ends an active pull-to-refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				todayRecommendAdapter = new TodayRecommendAdapter(
						TodayRecommandActivity.this, arrayList);
				forum_listView.setAdapter(todayRecommendAdapter);
				loading_bar.setVisibility(View.GONE);
				isfirstPage = false;
				if (forum_listView.isRefreshing()) {
					forum_listView.onRefreshComplete();
				}
			} else if (msg.what == 1) {
				// Assumes message 0 already created the adapter; message 1 is only sent after
				// isfirstPage was cleared, and only handler message 0 clears it.
				todayRecommendAdapter.notifyDataSetChanged();
				if (forum_listView.isRefreshing()) {
					forum_listView.onRefreshComplete();
				}
			} else if (msg.what == 2) {
				if (forum_listView.isRefreshing()) {
					forum_listView.onRefreshComplete();
				}
			}
		};
	};

	private void getTodayRecommend() {
		isLoading = true;
		RequestParams params = new RequestParams();
		params.put("siteid", Util.getSiteId(this));
		if (!isfirstPage) {
			params.put("timestamp", timestamp);
		}
		params.put("device_type", "Android");
		params.put("versions",  Util.getVersionCode());
		client.post("http://w.appserver.example/port.php/MemberCenter/getTodayRecommendList.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						JSONObject object;
						JSONObject object2;
						try {
							object = new JSONObject(responseString);
							// Code is read as a string and parsed, so a non-numeric value throws
							// NumberFormatException, caught below; any code other than 100 leaves
							// the list as it was.
							if (Integer.parseInt(object.getString("Code")) == 100) {
								// The list is cleared only after a code-100 reply, so a failed
								// refresh keeps the old rows on screen.
								if (isfirstPage) {
									if (arrayList.size() != 0) {
										arrayList.clear();
									}
								}
								JSONArray array = object.getJSONArray("Data");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										TodayReStatus todayReStatus = new TodayReStatus();
										object2 = array.getJSONObject(i);
										todayReStatus.setId(object2
												.getString("id"));
										// 时间戳
										todayReStatus.setCreated_at(object2
												.getString("timestamp"));
										// 推荐列表
										ArrayList<TodayRecommend> todayRecommends = new ArrayList<TodayRecommend>();
										JSONArray arry3 = object2
												.getJSONArray("lists");
										for (int j = 0; j < arry3.length(); j++) {
											JSONObject object4 = arry3
													.getJSONObject(j);
											TodayRecommend todayRecommend = new TodayRecommend();
											todayRecommend.setId(object4
													.getString("id"));
											todayRecommend.setCtype(object4
													.getString("ctype"));
											todayRecommend.setImg(object4
													.getString("img"));
											todayRecommend.setLinkid(object4
													.getString("linkid"));
											todayRecommend.setOrderby(object4
													.getString("orderby"));
											todayRecommend.setPid(object4
													.getString("pid"));
											todayRecommend.setSiteid(object4
													.getString("siteid"));
											todayRecommend.setTitle(object4
													.getString("title"));
											todayRecommends.add(todayRecommend);
										}
										todayReStatus
												.setTodayRecommends(todayRecommends);
										arrayList.add(todayReStatus);

										// The last group's timestamp becomes the cursor for the
										// next page request.
										if (i == array.length() - 1) {
											timestamp = object2
													.getString("timestamp");
										}
									}
								} else {
									mEmpty = true;
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// finally runs even when parsing throws, so the loading guard is
							// released and the handler redraws whether or not items were added.
							isLoading = false;
							loading_bar.setVisibility(View.GONE);
							if (isfirstPage) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						isLoading = false;
						loading_bar.setVisibility(View.GONE);
						Toast.makeText(TodayRecommandActivity.this,
								"获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
						// Only the refresh indicator is stopped; isfirstPage and timestamp are
						// unchanged, so the next scroll or pull asks for the same page again.
						handler.sendEmptyMessage(2);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Broadcasts action read_msg_public carrying the user id taken from the launching Intent
		// before the activity is torn down.
		Intent intent=new Intent();
		intent.setAction("read_msg_public");
		intent.putExtra("id", userid);
		sendBroadcast(intent);
		super.onDestroy();
	}
}
