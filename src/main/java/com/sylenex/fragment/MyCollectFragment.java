/*
 * Shows the user's collected themes in a pull-to-refresh list, pages them from a server by
 * timestamp, opens a theme on tap and removes it from the collection on long press after
 * confirmation. onCreateView builds the view tree once and wires its listeners, which call
 * initData. The response callback of initData fills statusArrayList and then messages handler.
 * Handler either sets a new adapter (what 0) or refreshes the existing one (what 2). The static
 * timestamp and isFristPage decide whether a response replaces the list or appends to it;
 * pull-down resets both, and removeRootView resets them together with the cached view.
 */
package com.sylenex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshBase.OnRefreshListener2;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.DetailActivity;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.R;
import com.sylenex.adapter.MyCollectAdapter;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectFragment extends Fragment {
	private static final String TAG = "MyCollectFragment";
	/**
	 * Set by newInstance on its first call and returned to every later caller.
	 */
	public static MyCollectFragment myCollectFragment;
	/**
	 * Static, so the inflated tree and its listeners are reused by every onCreateView call until
	 * removeRootView clears it.
	 */
	private static View rootView = null;
	private PullToRefreshListView pullToRefreshListView;
	private View footView;
	private MyCollectAdapter myCollectAdapter;
	private LinearLayout no_data_ll;
	private ProgressBar loading_bar;

	private AsyncHttpClient client;

	/**
	 * Timestamp of the last item of the latest page, sent as the paging cursor; null asks for the
	 * first page.
	 */
	private static String timestamp = null;
	/**
	 * True while the next response should replace the list; handler sets it false after building
	 * the adapter for message 0.
	 */
	private static boolean isFristPage = true;

	private ArrayList<Status> statusArrayList = new ArrayList<Status>();

	// 服务器返回空列表后置为true，停止继续加载
	private boolean isDataLoaded = false;
	/**
	 * Kept in a field so the anonymous button listeners can reach and dismiss the dialog that is
	 * showing.
	 */
	private Dialog dialog;

	/**
	 * Clears the cursor along with the view, so the next inflate starts from the first page rather
	 * than from the saved timestamp.
	 */
	public static void removeRootView() {
		rootView = null;
		timestamp = null;
		isFristPage = true;
	}

	public static MyCollectFragment newInstance() {
		if (myCollectFragment == null) {
			myCollectFragment = new MyCollectFragment();
		}
		return myCollectFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, listeners, the client and the first request are set up only on the first inflate;
		// later calls just detach and return the cached tree.
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(
					R.layout.fragment_mycollect, null);

			footView = getActivity().getLayoutInflater().inflate(
					R.layout.listview_footer, null);

			pullToRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.pull_refresh_listview);

			no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);

			/** 给listview添加 footerView **/
			if (pullToRefreshListView.getRefreshableView()
					.getFooterViewsCount() == 0) {
				pullToRefreshListView.getRefreshableView().addFooterView(
						footView);
			}

			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);

			pullToRefreshListView
					.setOnScrollListener(new OnScrollListener() {
						/**
						 * scrollState = SCROLL_STATE_IDLE 表示滑动停止 = SCROLL_STATE_FLING
						 * 用户手指在屏幕快速滑动时 = SCROLL_STATE_TOUCH_SCROLL 用户手指在屏幕触屏滑动时
						 */
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Loads the next page when scrolling stops within the last two
							// positions and no empty page has been seen; with a count of 22
							// (header and footer included), a last visible position of 20 or more
							// triggers it. The visibility of loading_ll acts as an in-flight flag:
							// it is shown here and hidden only by message 2 or onFailure, so a
							// second idle event during a request sends nothing.
							if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
									&& !isDataLoaded) {
								if (view.getLastVisiblePosition() >= view
										.getCount() - 2) {
									if (footView.findViewById(R.id.loading_ll)
											.getVisibility() == View.GONE) {
										footView.findViewById(R.id.loading_ll)
												.setVisibility(View.VISIBLE);
										initData();
									}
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
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is the refresh header, so item i sits at position i+1;
							// with 10 items only positions 1 to 10 open a theme and position 11,
							// the footer, is ignored.
							if (position > 0
									&& position < statusArrayList.size() + 1) {
								Status status = statusArrayList
										.get(position - 1);// 因为pullrefresh的缘故，所以需要-1来查找正确position
								Intent intent = new Intent();
								intent.putExtra("tid", status.getId());
								if (status.getIsWeb() == 1) {// 如果该主题是网页，isweb值为1
									intent.setClass(getActivity(),
											DetailWebViewActivity.class);
								} else {
									intent.setClass(getActivity(),
											DetailActivity.class);
								}

								getActivity().startActivity(intent);
							}
						}
					});

			pullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils
									.formatDateTime(getActivity()
											.getApplicationContext(), System
											.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// With no cursor and isFristPage set, a successful response clears the
							// list and resets isDataLoaded, and handler builds a fresh adapter.
							timestamp = null;
							isFristPage = true;
							initData();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-up sends no request once an empty page has come back; only a
							// first-page response clears isDataLoaded again.
							if (!isDataLoaded) {
								String label = DateUtils
										.formatDateTime(getActivity()
												.getApplicationContext(), System
												.currentTimeMillis(),
												DateUtils.FORMAT_SHOW_TIME
														| DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);

								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								footView.findViewById(R.id.no_more_tv)
										.setVisibility(View.GONE);
								initData();
							}
						}
					});

			pullToRefreshListView.getRefreshableView()
					.setOnItemLongClickListener(
							new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// 头部和底部视图不对应任何主题
									if (position < 1
											|| position > statusArrayList.size()) {
										return false;
									}
									// The id is taken now, so the confirm button deletes the
									// long-pressed theme even if positions shift before it is
									// pressed.
									final String themeId = statusArrayList
											.get(position - 1).getId();
									dialog = new AlertDialog.Builder(
											getActivity()).create();
									dialog.show();
									// The custom layout replaces the window content after show(),
									// and tv_title, tv_cancel and tv_sure are then looked up from
									// that layout.
									dialog.getWindow().setContentView(
											R.layout.dialog_prompt);
									TextView title_tv = (TextView) dialog
											.getWindow().findViewById(
													R.id.tv_title);
									title_tv.setText("是否删除该主题？");
									dialog.getWindow()
											.findViewById(R.id.tv_cancel)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
														}
													});
									dialog.getWindow()
											.findViewById(R.id.tv_sure)
											.setOnClickListener(
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// 删除接口
															DelTheme(themeId);
															dialog.dismiss();
														}
													});
									return true;
								}
							});

			// A single client serves both initData and DelTheme, and it must exist before the
			// initData call below.
			if (client == null) {
				client = new AsyncHttpClient();
			}

			initData();
		}

		// The cached view may still be attached to the container of an earlier call; Android
		// throws when a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Applies the results of the response callbacks to the list. Message 0 builds a new adapter
	 * over statusArrayList and ends first-page mode; message 2 refreshes the existing adapter and
	 * hides the footer loader. Either way, an active refresh indicator is closed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				myCollectAdapter = new MyCollectAdapter(getActivity(),
						statusArrayList);
				pullToRefreshListView.setAdapter(myCollectAdapter);
				isFristPage = false;
			} else if (msg.what == 1) {

			} else if (msg.what == 2) {
				// Needs the adapter that an earlier message 0 created.
				myCollectAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll)
						.setVisibility(View.GONE);
			}

			if (pullToRefreshListView.isRefreshing()) {
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * 删除主题接口
	 * 
	 * @param tid 主题id
	 */
	private void DelTheme(final String tid) {
		// Asks the server to drop this theme from the user's collection. If Code parses to 100, it
		// removes the first local entry with the same id. Message 0 is sent from finally on every
		// successful reply, so the adapter is rebuilt even when the code differs or parsing fails.
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		params.put("tid", tid);
		params.put("ctype", 1);// 按ctype的类别删除收藏
		params.put("tab", "NoFav");
		client.post("http://w.portal.example/port.php/MemberCenter/setUserFavInsert.html",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] arg1,
							String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// Code arrives as a string; a non-numeric value throws
							// NumberFormatException, which is caught below.
							int code = Integer.parseInt(jsonObj.getString("Code"));
							if (code == 100) {
								for (int i = 0; i < statusArrayList.size(); i++) {
									if (statusArrayList.get(i).getId()
											.equals(tid)) {
										statusArrayList.remove(i);
										// Stopping at the first match leaves any later entries
										// with the same id in the list.
										break;
									}
								}
							}
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {// 在finally中发消息更新数据
							handler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {

					}
				});
	}

	/**
	 * 获取我的收藏
	 */
	private void initData() {
		// Requests one page of collections for the current user, starting from the saved cursor;
		// the parsed items are appended to statusArrayList.
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));// 用户id，查询哪个用户的收藏记录
		params.put("timestamp", timestamp);// 时间戳，为空时从第一页查询
		params.put("tab", "Thread");
		client.post("http://w.portal.example/port.php/MemberCenter/getMyCollectList",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] arg1,
							String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							int disturb = Integer.parseInt(jsonObj
									.getString("Code"));
							if (disturb == 100) {
								JSONArray dataArray = jsonObj
										.getJSONArray("Data");
								// Old items are cleared only once a reply with Code 100 arrives,
								// so failed or unparsable replies keep the list that is shown.
								if (isFristPage) {
									isDataLoaded = false;
									statusArrayList.clear();
									no_data_ll.setVisibility(View.GONE);
								}

								JSONObject dataListJSONObject;
								// A non-empty page appends its items; an empty page marks the end
								// of the data and shows the empty view when it is the first page.
								if (dataArray.length() > 0) {
									for (int i = 0; i < dataArray.length(); i++) {
										dataListJSONObject = dataArray
												.getJSONObject(i);

										Status status = new Status();
										// A missing key or a wrongly typed value throws
										// JSONException, leaving the items added before it in the
										// list and the cursor unchanged.
										status.setId(dataListJSONObject
												.getString("id"));
										status.setGid(dataListJSONObject
												.getString("gid"));
										status.setTitle(dataListJSONObject
												.getString("title"));// 标题
										status.setText(dataListJSONObject
												.getString("content"));// 内容
										status.setComments_count(dataListJSONObject
												.getInt("replies"));// 评论数目
										status.setFavorite_count(dataListJSONObject
												.getInt("praise"));// 点赞数目
										status.setGtitle(dataListJSONObject
												.getString("gtitle"));// 圈子名称
										status.setCreated_at(dataListJSONObject
												.getString("addtime"));
										status.setCType(dataListJSONObject
												.getInt("ctype"));
										status.setLevel_url(dataListJSONObject
												.getJSONObject("UserGroup")
												.getString("sgimg"));
										status.setTags(dataListJSONObject
												.getString("tags"));

										status.setPicNum(dataListJSONObject
												.getInt("picnum"));
										status.setIsWeb(dataListJSONObject.getInt("isweb"));
										
										status.setFavorite_count(dataListJSONObject
												.getInt("praise"));// 点赞数目
										
										User user = new User();
										user.setScreen_name(dataListJSONObject
												.getString("unickname"));
										user.setDescription(dataListJSONObject
												.getString("avatar"));
										user.setId(dataListJSONObject.getString("uid"));

										// Attachment is optional, and without it bmiddle_pic is
										// not set. Each attachment url gets the same fixed suffix
										// appended, in array order, so two attachments give a
										// two-entry array.
										if (dataListJSONObject
												.has("Attachment")) {
											JSONArray jsonArray = dataListJSONObject
													.getJSONArray("Attachment");
											String[] bmiddle_pic = new String[jsonArray
													.length()];
											JSONObject jsonObject;
											for (int j = 0; j < jsonArray
													.length(); j++) {
												jsonObject = jsonArray
														.getJSONObject(j);
												bmiddle_pic[j] = jsonObject
														.getString("url")
														+ "?imageView2/1/w/150/h/150";
											}
											status.setBmiddle_pic(bmiddle_pic);
										}

										status.setUser(user);
										statusArrayList.add(status);

										// Only the last item's timestamp becomes the cursor; for a
										// page of 10 items, item 9's value is kept.
										if (i == dataArray.length() - 1) {
											timestamp = dataListJSONObject
													.getString("timestamp");// 保存时间戳
										}
									}
								} else {
									isDataLoaded = true;

									if (isFristPage) {
										no_data_ll.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {// 在finally中发消息更新数据
							loading_bar.setVisibility(View.GONE);
							// The message is chosen from isFristPage when the reply finishes. A
							// first page sends 0, which builds a new adapter and clears the flag;
							// later pages send 2 and are appended.
							if (isFristPage) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						// On a failure the list and cursor stay unchanged, so the next request
						// asks for the same page again; only the loaders and the refresh indicator
						// are cleared.
						loading_bar.setVisibility(View.GONE);

						// The fragment may no longer be attached when the reply arrives, and then
						// getActivity() returns null, so the toast is skipped.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败,请检查当前网络",
									Toast.LENGTH_SHORT).show();
						}
						footView.findViewById(R.id.loading_ll).setVisibility(
								View.GONE);
						if (pullToRefreshListView.isRefreshing()) {
							pullToRefreshListView.onRefreshComplete();
						}

					}
				});
	}

}
