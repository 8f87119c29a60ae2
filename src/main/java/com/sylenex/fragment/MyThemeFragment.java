/*
 * Shows the user's own threads in a pull-to-refresh list that is fetched from the server one page
 * at a time. The fragment comes from a shared instance, and its root view, paging cursor addtime
 * and first-page flag are static, so they last across view rebuilds until removeRootView resets
 * them. initData posts the cursor, parses the returned threads into statusArrayList and moves the
 * cursor to the last item's addtime. The handler then either installs a new adapter for the first
 * page or notifies the existing one for later pages. Pull-down and the sent/deleted broadcasts
 * restart from the first page, while pull-up and scrolling near the end fetch the next page.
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
import com.sylenex.R;
import com.sylenex.adapter.MyThemeAdapter;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyThemeFragment extends Fragment{

	private static final String TAG = "EliteFragment";
	private PullToRefreshListView pullToRefreshListView;
	private MyThemeAdapter myThemeAdapter;
	/**
	 * Shared instance handed out by newInstance; it is created on the first call and reused
	 * afterwards.
	 */
	private static MyThemeFragment listViewFragment;
    private AsyncHttpClient client;
    private ProgressBar loading_bar;
    private LinearLayout no_data_ll;
    private ArrayList<Status> statusArrayList = new ArrayList<Status>();
    /**
     * Paging cursor sent as addtime with each request: it is set to the addtime of the last thread
     * of each parsed page and reset to null whenever the list restarts from the top.
     */
    private static String addtime = null;
    /**
     * While true, a successful response clears the list before adding and the handler builds a
     * fresh adapter; the handler sets it false once that first page is shown.
     */
    private static boolean isFristPage = true;
    private View footView;
    /**
     * Static so that the inflated views and their listeners are built once and reused on every
     * later onCreateView.
     */
    private static View rootView;
    
    public static MyThemeFragment newInstance() {
        if (listViewFragment == null) {
        	listViewFragment = new MyThemeFragment();
        }
        return listViewFragment;
    }

	/**
	 * Message 0 installs the first page, 2 refreshes after an appended page, and 1 comes from a
	 * failed request; every message ends with stopping any running pull-refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The response can arrive after the fragment has lost its activity, and the adapter
			// needs one as its context.
			if (msg.what == 0 && getActivity() != null) {
				myThemeAdapter = new MyThemeAdapter(getActivity(),statusArrayList);
				pullToRefreshListView.setAdapter(myThemeAdapter);
				isFristPage = false;
			}else if (msg.what == 1) {

			} else if (msg.what == 2) {
				// Depends on an adapter built by an earlier message 0.
				myThemeAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
			}
            // Runs for every message, including 1, so the pull indicator stops whether the request
            // worked or not.
            if (pullToRefreshListView.isRefreshing()) {
            	pullToRefreshListView.onRefreshComplete();
            }
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only while no cached view exists; later calls skip straight to detaching and
		// returning it.
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_square, null);
			footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
			no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
			pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);
			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
	        // Adds the footer only once, so a rebuilt list does not stack several footers.
	        if (pullToRefreshListView.getRefreshableView().getFooterViewsCount()==0) {
	        	pullToRefreshListView.getRefreshableView().addFooterView(footView);
			}
	        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Counting from the bottom of the list, which includes the footer: with
					// getCount() of 12, a load starts once the last visible position is 10 or
					// more. The loading row being hidden acts as the guard against starting a
					// second request while one is in flight.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() >= view.getCount() - 2// 最后面多了个footview
							&& footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE) {

						footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
						initData();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

				}
			});
	        
	        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Resetting the flag and cursor makes the response replace the list instead of
					// appending to it.
					isFristPage = true;
					addtime = null;
					initData();

				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Hides the no-more text before asking for the next page with the current
					// cursor.
					footView.findViewById(R.id.no_more_tv).setVisibility(View.GONE);
					initData();
				}
			});
	        
	        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions are offset by one, so the item at position 1 opens
					// statusArrayList.get(0); the bound keeps position - 1 inside the list.
					if (position < statusArrayList.size()+1) {
						Status status = statusArrayList.get(position-1);
						String tid = status.getId();
						Intent intent = new Intent();
						intent.putExtra("tid", tid);
						// An isWeb value of 1 opens the web view detail screen; any other value
						// opens the native one. Both receive the thread id as tid.
						if (status.getIsWeb() == 1) {
							intent.setClass(getActivity(), DetailWebViewActivity.class);
						}else{
							intent.setClass(getActivity(), DetailActivity.class);
						}
						startActivity(intent);
					}
				}
			});
        
	        
	        // One client is kept and reused for every request this fragment makes.
	        if (client == null) {
	            client = new AsyncHttpClient();
	        }
	        
	        // The first page is requested as soon as the views are built.
	        initData();
	        IntentFilter filter_message = new IntentFilter();
	        filter_message.addAction("send_msg_success");	//监听发送帖子成功的 广播
	        filter_message.addAction("del_msg_success");		//监听删除帖子成功的 广播
	        // Registered only in the first-build branch and unregistered in onDestroy.
	        getActivity().registerReceiver(messageReceiver,filter_message);
		}
	
		// The cached view may still be attached to a previous container, and a view with a parent
		// cannot be added again, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
        	parent.removeView(rootView);
        }
        return rootView;
	}
	
	/**
	 * After a post is sent or deleted, it resets the cursor and flag and reloads, so the list
	 * starts again from the top.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("send_msg_success")||intent.getAction().equals("del_msg_success")) {
            	addtime = null;
				isFristPage = true;
				initData();
            }
        }
	};

	/**
	 * Clears the static state so that the next onCreateView inflates new views and loads from the
	 * first page.
	 */
	public static void removeRootView() {
		rootView = null;
		addtime = null;
		isFristPage = true;
	}
	
    @Override
    public void onDestroy() {
    	if (messageReceiver != null) {
    		getActivity().unregisterReceiver(messageReceiver);
		}
    	removeRootView();
    	super.onDestroy();
    }
    
	/**
	 * Sends uid, site id, the current cursor and tab "Thread". The response callbacks update
	 * statusArrayList and the views, then always message the handler on success.
	 */
	private void initData() {
        RequestParams params = new RequestParams();
        params.put("uid",Util.getUid(getActivity()));
        params.put("siteid",Util.getSiteId(getActivity()));
        params.put("addtime",addtime);
        params.put("tab","Thread");
        client.post("http://w.example/port.php/MemberCenter/getUserThreadMyPostList", params, new TextHttpResponseHandler() {
        	@Override
        	public void onSuccess(int statusCode, Header[] head, String msg) {
        		try {
        			JSONObject response = new JSONObject(msg);
    			    // Only a Code of 100 is handled. A non-numeric Code throws
    			    // NumberFormatException, which is caught below; any other Code leaves the list
    			    // untouched.
    			    if (Integer.parseInt(response.getString("Code")) == 100) {
				        // Later pages are appended, so the list is cleared only when restarting
				        // from the top.
				        if (isFristPage) {
				        	statusArrayList.clear();
				        }
				        JSONArray userThread = response.getJSONObject("Data").getJSONArray("UserThread");
				        // An empty response shows the no-data panel only for the first page; an
				        // empty later page changes nothing.
				        if(userThread.length()>0){
				            no_data_ll.setVisibility(View.GONE);
				            for (int i = 0; i < userThread.length(); i++) {
				                JSONObject dataListJSONObject = userThread.getJSONObject(i);
				                Status status = new Status();
				                status.setId(dataListJSONObject.getString("id"));  
				                status.setGid(dataListJSONObject.getString("gid")); 
				                status.setTitle(dataListJSONObject.getString("title")); 
				                status.setText(dataListJSONObject.getString("content")); 
				                status.setStatusType(0); 
				                status.setFavorite_count(dataListJSONObject.getInt("praise")); 
				                status.setIsWeb(dataListJSONObject.getInt("isweb"));
				                status.setComments_count(dataListJSONObject.getInt("replies")); 	                
				                // Here gtitle is a nested object, and its title field is used.
				                status.setGtitle(dataListJSONObject.getJSONObject("gtitle").getString("title")); 
				                status.setCreated_at(dataListJSONObject.getString("addtime")); 
				                status.setCType(dataListJSONObject.getInt("ctype"));
				                status.setTags(dataListJSONObject.getString("tags"));
				                status.setPicNum(dataListJSONObject.getInt("picnum")); 
				                
				                User user = new User();
				                user.setScreen_name( dataListJSONObject.getString("unickname")); 
				                status.setUser(user);
				                
				                JSONArray attachment = dataListJSONObject.getJSONArray("Attachment");
				                String bmiddle_pic [] = new String [attachment.length()];
				                for (int j = 0; j < attachment.length(); j++) {
					                // Each attachment URL gets the same fixed query suffix
					                // appended before it is stored.
					                bmiddle_pic[j] = attachment.getJSONObject(j).getString("url")+"?imageView2/1/w/150/h/150";
				                }
				                status.setBmiddle_pic(bmiddle_pic);
				                statusArrayList.add(status);
				                // Advances the cursor to this page's last thread: with 3 threads,
				                // addtime comes from index 2.
				                if (i==userThread.length()-1) {
					                addtime = dataListJSONObject.getString("addtime");
				                }
				            }
				        } else if(isFristPage==true){
				        	no_data_ll.setVisibility(View.VISIBLE);
				        }
    			    }
    			} catch (NumberFormatException e) {
    			    e.printStackTrace();
    			} catch (JSONException e) {
    			    e.printStackTrace();
    			} finally {
    				// The finally block runs after success, a parse error or a non-100 Code, so
    				// the loading bar always hides and the handler always receives 0 or 2.
    				loading_bar.setVisibility(View.GONE);
    				if (isFristPage) {
    					handler.sendEmptyMessage(0);
					}else {
						handler.sendEmptyMessage(2);
					}
    			}
        	};
        	@Override
        	public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
        		loading_bar.setVisibility(View.GONE);
        		if (getActivity() != null) {
        			Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
        		}
        		footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
        		// Message 1 only stops the pull-refresh indicator; the list and cursor stay as
        		// they were.
        		handler.sendEmptyMessage(1);
        	}
        });
	}
    
	@SuppressWarnings("unused")
	private void initIndexStick(JSONArray indexGroups) throws JSONException {
        for (int i = 0; i < indexGroups.length(); i++) {
                JSONObject jsonObject = indexGroups.getJSONObject(i);
                Status status = new Status();
                status.setId(jsonObject.getString("id"));
                status.setTitle("  "+ jsonObject.getString("title"));
                status.setStatusType(2);
                statusArrayList.add(status);
        }
	}
}
