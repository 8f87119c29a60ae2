/*
 * Shows the user's threads inside MySelfInfoActivity, starting from a list and cursor passed to
 * the constructor, and appends more pages when the list is scrolled to its footer. getMyInfo posts
 * the static addtime cursor, adds parsed threads to mStatus and advances the cursor. The handler
 * then recomputes the date flags, refreshes the adapter and restores the scroll position saved
 * before the request. isEmpty stops further loading once the initial list or a fetched page is
 * empty. Scroll events and isAdapterViewAttach post to the default EventBus.
 */
package com.sylenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.DetailActivity;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.MySelfInfoActivity;
import com.sylenex.R;
import com.sylenex.adapter.MyInfoAdapter;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.util.Util;
import com.sylenex.widget.UnifyLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyThemeListFragment extends Fragment implements MySelfInfoActivity.AdapterViewAttachListener {
	private static final String TAG = "MyThemeListFragment";
	private static View rootView;
	private ListView listview;
	private MyInfoAdapter myInfoAdapter;
	private User mUser;
	private ArrayList<Status> mStatus;
	/**
	 * Static paging cursor: it is seeded by the constructor and replaced with the addtime of each
	 * page's last thread.
	 */
	private static String addtime = null;
	/**
	 * First visible position saved before a load, so the handler can scroll back to it afterwards.
	 */
	private int mPos = 0;
	private ProgressBar loading_bar;
	private LinearLayout no_data_ll;
	private PullToRefreshListView pullToRefreshListView;
	private View footView;

	/**
	 * Once true, scrolling to the footer no longer starts a request.
	 */
	private boolean isEmpty = false;

	public MyThemeListFragment() {
		mStatus = new ArrayList<Status>();
	}

	/**
	 * Keeps the given list itself, so later appends go into the caller's list. An empty list marks
	 * the fragment as having nothing more to load.
	 */
	public MyThemeListFragment(ArrayList<Status> statusList, User user,String addTime) {
		mStatus = statusList;
		mUser = user;
		addtime = addTime;
		if (mStatus.size() == 0) {
			isEmpty = true;
		}
		/* 只需要调用一次 */
		InitDateFlag();
	}

	/**
	* 初始化时间点标签
	*/
	private void InitDateFlag() {
		// Flags the threads where a new date label is shown. Index 1 is always flagged, and each
		// later thread is compared with the last flagged one through Util.ParseDisDate. For
		// threads 1 to 4, if 2 does not differ from 1, thread 3 is again compared with 1. Index 0
		// is never flagged here, flags are never cleared, and created_at must parse as an int.
		int flag = 0;
		for (int i = 1; i < mStatus.size(); i++) {
			if (i == 1) { // 第一个肯定显示
				mStatus.get(i).setDateflag(true);
				flag = i;
				continue;
			}
			if (Util.ParseDisDate(Integer.parseInt(mStatus.get(flag)
					.getCreated_at()),
					Integer.parseInt(mStatus.get(i).getCreated_at()))) {
				mStatus.get(i).setDateflag(true);
				flag = i;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates new views on every call, overwriting the static reference.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_list, null);
		footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		listview = (ListView) rootView.findViewById(R.id.listview);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adds the footer only once.
		if (listview.getFooterViewsCount()==0) {
        	listview.addFooterView(footView);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// No offset here: position is the list index, and the footer's position equals
				// mStatus.size(), so the check excludes it.
				if (position < mStatus.size()) {
					Status status = mStatus.get(position);
					String tid = status.getId();
					Intent intent = new Intent();
					intent.putExtra("tid", tid);
					if (status.getIsWeb() == 1) {
						intent.setClass(getActivity(),DetailWebViewActivity.class);
					}else{
						intent.setClass(getActivity(),DetailActivity.class);
					}
					startActivity(intent);
				}
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when the last row, the footer, becomes visible: with 20 threads plus the
				// footer, getCount() is 21 and the load starts at last visible position 20.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= view.getCount() - 1
						&& footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE&&!isEmpty) {
					footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
					mPos = view.getFirstVisiblePosition();
					
					getMyInfo();

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Posts the result of UnifyLayout.AttachUtil.isAdapterViewAttach on every scroll.
				EventBus.getDefault().post(UnifyLayout.AttachUtil.isAdapterViewAttach(view));
			}
		});
		// The adapter shares mStatus, so threads appended later show up after
		// notifyDataSetChanged.
		myInfoAdapter = new MyInfoAdapter(getActivity(), mStatus, mUser);
		listview.setAdapter(myInfoAdapter);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 0 is sent, from the finally block of a response. It hides the loading
			// row, flags the new threads, redraws and jumps back to mPos.
			if (msg.what == 0) {
				footView.findViewById(R.id.loading_ll)
						.setVisibility(View.GONE);
				InitDateFlag();
				myInfoAdapter.notifyDataSetChanged();
				listview.setSelection(mPos);

			}
		};
	};

	private void getMyInfo() {
		// Creates a new client for each page. Compared with the other list, this request also
		// sends device_type and versions.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(getActivity()));
		params.put("tab", "Thread");
		params.put("device_type", "Android");
		params.put("versions", Util.getVersionCode());
		params.put("addtime", addtime);
		client.post("http://w.example/port.php/MemberCenter/getUserThreadMyPostList", params,new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] head,String msg) {
                    	try {
                    		JSONObject response = new JSONObject(msg);
                    		// Only a Code of 100 is handled; parse errors are caught, and the
                    		// handler still gets message 0.
                    		if (Integer.parseInt(response.getString("Code")) == 100) {
                    			// The threads here are under UserThreadList, and gtitle is read as
                    			// a plain string.
                    			JSONArray userThread = response.getJSONObject("Data").getJSONArray("UserThreadList");
                    			if(userThread.length()>0){
                    				for (int i = 0; i < userThread.length(); i++) {
                    					JSONObject dataListJSONObject = userThread.getJSONObject(i);
                    					Status status = new Status();
                    					status.setId(dataListJSONObject.getString("id"));
                    					status.setGid(dataListJSONObject.getString("gid")); 
                    					status.setTitle(dataListJSONObject.getString("title")); 
                    					status.setText(dataListJSONObject.getString("content")); 
                    					status.setPicNum(dataListJSONObject.getInt("picnum")); 
                    					status.setStatusType(0); 
                    					status.setFavorite_count(dataListJSONObject.getInt("praise")); 
                    					status.setComments_count(dataListJSONObject.getInt("replies")); 	                
                    					status.setGtitle(dataListJSONObject.getString("gtitle")); 
                    					status.setCreated_at(dataListJSONObject.getString("addtime")); 
                    					status.setCType(dataListJSONObject.getInt("ctype"));
                    					status.setIsWeb(dataListJSONObject.getInt("isweb"));
                    					status.setTags(dataListJSONObject.getString("tags"));

                    					User user = new User();
                    					user.setScreen_name( dataListJSONObject.getString("unickname")); 
                    					status.setUser(user);
                    					JSONArray attachment = dataListJSONObject.getJSONArray("Attachment");
                    					String bmiddle_pic [] = new String [attachment.length()];
                    					for (int j = 0; j < attachment.length(); j++) {
                    						bmiddle_pic[j] = attachment.getJSONObject(j).getString("url")+"?imageView2/1/w/150/h/150";
                    					}
                    					status.setBmiddle_pic(bmiddle_pic);
                    					mStatus.add(status);
                    					// Moves the cursor to the last thread of this page for the
                    					// next request.
                    					if (i==userThread.length()-1) {
                    						addtime = dataListJSONObject.getString("addtime");
                    					}
                    				}
                    			}else{
                    				// An empty page stops further scroll loading.
                    				isEmpty = true;
                    			}
                    		}
                    	} catch (NumberFormatException e) {
                    		e.printStackTrace();
                    	} catch (JSONException e) {
                    		e.printStackTrace();
                    	} finally {
                    		handler.sendEmptyMessage(0);
                    	}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                    	// A failed request only hides the loading row; the date flags, adapter and
                    	// scroll position stay as they were.
                    	if (getActivity() != null) {
                        	Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
                    	}
                    	footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
                    }
                });
	}
	
	@Override
	public void isAdapterViewAttach() {
		// Posts the list view itself when asked by the host, and only once onCreateView has
		// created it.
		if (listview != null) {
			EventBus.getDefault().post(listview);
		}
	}
}
