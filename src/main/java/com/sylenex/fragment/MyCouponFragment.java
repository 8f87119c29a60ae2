/*
 * Shows the user's collected coupons in a pull-to-refresh list that loads from the server page by
 * page, and lets the user delete a coupon with a long press. onCreateView builds the view and its
 * listeners once and keeps the view in static fields, so later calls reuse it until removeRootView
 * clears it. initData posts the timestamp of the last loaded item, appends the parsed results to
 * grouponItems, then sends handler message 0 for a first page (install a new adapter) or 2 for a
 * later page (notify the adapter). Pulling down resets the paging state, while pulling up or
 * scrolling near the bottom fetches the next page. DelCoupon removes the item after the server
 * confirms and rebuilds the adapter through message 0.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.R;
import com.sylenex.WebViewActivity;
import com.sylenex.adapter.MyCouponAdapter;
import com.sylenex.bean.GrouponItem;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponFragment extends Fragment{

	private static final String TAG = "MyCouponFragment";
	/**
	 * Static so the inflated view outlives one fragment instance; while it is non-null,
	 * onCreateView skips all setup and the initial load and just returns it.
	 */
	private static View rootView;
	private static MyCouponFragment listViewFragment;
	// 分页用的时间戳，取自已加载的最后一条数据
	private static String timestamp = null;
	// 是否是第一页
	private static boolean isFristPage = true;

	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout no_data_ll;
	private View footView;

	private MyCouponAdapter myCouponAdapter;
	private ArrayList<GrouponItem> grouponItems;
	private AsyncHttpClient client;
	
	private ProgressBar loading_bar;

	// 是否加载完所有数据
	private boolean dataLoaded = false;
	
	/**
	 * Clears the shared view and paging state; otherwise the next onCreateView would reuse the old
	 * view and page on from the old timestamp.
	 */
	public static void removeRootView() {
		rootView = null;
		timestamp = null;
		isFristPage = true;
	}

	/**
	 * Returns one shared instance, created lazily on the first call.
	 */
	public static MyCouponFragment newInstance() {

		if (listViewFragment == null) {
			listViewFragment = new MyCouponFragment();
		}
		return listViewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			grouponItems = new ArrayList<GrouponItem>();
			rootView = getActivity().getLayoutInflater().inflate(
					R.layout.fragment_square, null);
			footView = getActivity().getLayoutInflater().inflate(
					R.layout.listview_footer, null);
			no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
			pullToRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.pull_refresh_listview);
			// Adds the footer only if the list has none, so it is never added twice.
			if (pullToRefreshListView.getRefreshableView()
					.getFooterViewsCount() == 0) {
				pullToRefreshListView.getRefreshableView().addFooterView(
						footView);
			}
			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			// 滑动加载
			pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// 当不滚动时
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// 判断是否滚动到底部
						if (!dataLoaded) {
							// Fires within the last two rows of getCount, which counts header and
							// footer rows too; with a count of 12 it fires once the last visible
							// position reaches 10.
							if (view.getLastVisiblePosition() >= view
									.getCount() - 2) {
								// The visibility of loading_ll serves as the in-flight flag: a
								// request starts only while it is GONE, and the message 2 handler
								// or onFailure hides it again.
								if (footView.findViewById(R.id.loading_ll)
										.getVisibility() == View.GONE) {
									// 展开加载更多布局
									footView.findViewById(R.id.loading_ll)
											.setVisibility(View.VISIBLE);
									initData();
								}

							}
						}

					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			// 点击事件
			pullToRefreshListView.getRefreshableView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// List positions are shifted by one for the header row, so position n
							// maps to item n - 1.
							if (position <= grouponItems.size()) {
								String url = grouponItems.get(position - 1)
										.getUrl();
								Intent intent = new Intent();
								intent.putExtra("url", url);
								intent.setClass(getActivity(),
										WebViewActivity.class);
								startActivity(intent);
							}
						}
					});

			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils
									.formatDateTime(getActivity()
											.getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// 下拉刷新时
							timestamp = null;
							isFristPage = true;
							initData();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 更新时间
							String label = DateUtils
									.formatDateTime(getActivity()
											.getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							footView.findViewById(R.id.no_more_tv)
									.setVisibility(View.GONE);
							initData();
						}

					});
			pullToRefreshListView.getRefreshableView()
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 头部和底部布局不是数据项
							if (position < 1 || position > grouponItems.size()) {
								return false;
							}
							final String couponId=grouponItems.get(position-1).getId();
							
							// Kept in a field so the button listeners created below can dismiss
							// it.
							dialog=new AlertDialog.Builder(getActivity()).create();
							dialog.show();
							dialog.getWindow().setContentView(R.layout.dialog_prompt);
							((TextView)dialog.getWindow().findViewById(R.id.tv_title)).setText("是否删除该主题？");
							dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DelCoupon(couponId);
									dialog.dismiss();
								}
							});
							return true;
						}
					});
			// One client, reused by initData and DelCoupon.
			if (client == null)
				client = new AsyncHttpClient();

			initData();

		}
		// The static view may still be attached to an earlier container; returning a view that
		// already has a parent makes the framework throw IllegalStateException when it adds it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}

	/**
	 * 分页获取首页数据
	 */
	private void initData() {

		// 设置参数
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		// Null on the first page; after that it holds the last item's timestamp and works as the
		// paging cursor.
		params.put("timestamp", timestamp);
		params.put("tab", "Coupon");

		client.post("http://api.example/port.php/MemberCenter/getMyCollectList", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						JSONObject obj;
						try {

							obj = new JSONObject(responseBody);

							// Only a Code of 100 changes the list; other codes leave it as is,
							// though the finally block still signals the handler.
							if (Integer.parseInt(obj.getString("Code")) == 100) {
								JSONArray jsonArray = obj.getJSONArray("Data");
								// Clearing here rather than before the request keeps the old items
								// on screen until new data arrives; resetting dataLoaded lets
								// scroll loading resume.
								if (isFristPage) {
									// 第一页先清空数据
									dataLoaded = false;
									grouponItems.clear();
								}
								if (jsonArray.length() > 0) {
									no_data_ll.setVisibility(View.GONE);
									for (int i = 0; i < jsonArray.length(); i++) {
										GrouponItem grouponItem = new GrouponItem();
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										grouponItem.setId(jsonObject
												.getString("id"));
										grouponItem.setTitle(jsonObject
												.getString("title"));
										grouponItem.setIcon(jsonObject
												.getString("img"));
										grouponItem.setDiscountPrice(jsonObject
												.getString("nowPrice"));
										grouponItem.setOriginalPrice(jsonObject
												.getString("oldPrice"));
										grouponItem.setUrl(jsonObject.getString("Url"));
										grouponItems.add(grouponItem);

										// The last element's timestamp becomes the cursor for the
										// next request.
										if (i == jsonArray.length() - 1) {
											timestamp = jsonObject.getString("timestamp");// 获取加载到最后一条数据的时间戳
										}
									}
								} else {
									// An empty array marks the end, so the scroll listener stops
									// requesting; an empty first page also shows the no-data
									// layout.
									dataLoaded = true;
									if(isFristPage){
										no_data_ll.setVisibility(View.VISIBLE);
										
									}
								}
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						} finally {
							// Runs after parse errors too, so the spinner always hides and any
							// refresh animation ends through the handler.
							loading_bar.setVisibility(View.GONE);
							// isFristPage is still true for a first page at this point; the
							// handler clears it only after it installs the adapter.
							if (isFristPage) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						// Leaves timestamp and isFristPage untouched, so the next attempt asks for
						// the same page again.
						loading_bar.setVisibility(View.GONE);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
						}
						footView.findViewById(R.id.loading_ll).setVisibility(
								View.GONE);
						if (pullToRefreshListView.isRefreshing()) {
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});
						
	}
	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment, so it
	 * runs handleMessage on that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Message 0 installs a new adapter over the same grouponItems list; it serves both
				// first pages and deletions.
				myCouponAdapter = new MyCouponAdapter(getActivity(), grouponItems);
				pullToRefreshListView.setAdapter(myCouponAdapter);
				isFristPage = false;
			} else if (msg.what == 2) {
				// Message 2 expects myCouponAdapter to have been set by an earlier message 0.
				myCouponAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
			}
			if (pullToRefreshListView.isRefreshing()) {
				pullToRefreshListView.onRefreshComplete();
			}

		};
	};
	private Dialog dialog;

	/**
	 * Sends the id with ctype 3 and tab NoFav; the dialog has already been dismissed by the time
	 * the response arrives.
	 */
	private void DelCoupon(final String tid) {//删除收藏的优惠
		final String temp=tid;
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		params.put("tid",tid);
		params.put("ctype", 3);
		params.put("tab", "NoFav");
		
		client.post("http://api.example/port.php/MemberCenter/setUserFavInsert.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						JSONObject obj;
						try {

							obj = new JSONObject(responseBody);

							if (Integer.parseInt(obj.getString("Code")) == 100) {
								// Removes only the first item with a matching id, so duplicate ids
								// stay in the list.
								for(int i=0;i<grouponItems.size();i++){
									if(grouponItems.get(i).getId().equals(temp)){
										grouponItems.remove(i);
										break;
									}
								}
								
								
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}finally{
							// Sends 0 even when parsing fails, so the adapter is rebuilt and
							// isFristPage becomes false in either case.
							handler.sendEmptyMessage(0);
						}
					}

					// On a network failure nothing changes and the user gets no message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
					}
				});
	}
	

}
