/*
 * Shows a paged list of users fetched by POST from a remote endpoint, with pull-down to reload,
 * and pull-up or scroll-to-bottom to fetch the next page. One fragment instance and one inflated
 * view are kept in static fields so the same list survives view recreation, and removeRootView
 * resets them. Each request sends the addtime cursor taken from the last row of the previous page.
 * The response callback fills statusArrayList and posts a message to handler, which builds the
 * adapter after the first page or refreshes it after later ones. While isFristPage is true a
 * response clears the list, and the handler sets it false once the adapter exists.
 */
package com.sylenex.fragment;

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
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.MyInfoActivity;
import com.sylenex.R;
import com.sylenex.adapter.MyFriendsAdapter;
import com.sylenex.bean.User;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionListFragment extends Fragment {
	private static final String TAG = "MyAttentionListFragment";
	/**
	 * Shared instance returned by newInstance, created lazily on the first call.
	 */
	private static MyAttentionListFragment listViewFragment;
	/**
	 * Static so the inflated view outlives this fragment's view lifecycle; onCreateView only
	 * builds and wires the widgets while it is null.
	 */
	private static View rootView;
	private PullToRefreshListView pullToRefreshListView;
	private AsyncHttpClient client;
	/**
	 * Null means start from the first page; the value is sent as-is in every request.
	 */
	private static  String addtime = null; //下一次加载数据的addtime
	private View footView;
	private LinearLayout no_data_ll;
	private ProgressBar loading_bar;
	private MyFriendsAdapter myFriendsAdapter;
	private ArrayList<User> statusArrayList;
	private static boolean isFristPage=true;  //是否是第一页数据
	
	/*
	 * 清除缓存数据
	 */
	public static void removeRootView(){
		// Clearing the view, cursor and flag together makes the next onCreateView inflate anew and
		// fetch the first page.
		rootView=null;
		addtime=null;
		isFristPage=true;
	}
	
	
	/**
	 * Returns the same instance on every call; removeRootView does not clear it.
	 */
	public static MyAttentionListFragment newInstance() {
		if (listViewFragment == null) {
			listViewFragment = new MyAttentionListFragment();
		}
		return listViewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 判断当前页面 的rootView是否为空
		if (rootView == null) {
			statusArrayList = new ArrayList<User>();
			// Inflated with a null parent so it can later be attached to whichever container hosts
			// it.
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_square, null);
			// 初始化各种控件		
			footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
			no_data_ll =(LinearLayout) rootView.findViewById(R.id.no_data_ll);
			pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);

			if(pullToRefreshListView.getRefreshableView().getFooterViewsCount()==0 ){  //判断footview是否已经添加
				pullToRefreshListView.getRefreshableView().addFooterView(footView);
			}
			loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {						
						// Fires when the last visible position is within one of the end: with a
						// count of 21, positions 19 and 20 start a load.
						if(view.getLastVisiblePosition() >= view.getCount() - 2){  //到达底部
							// The footer's loading row doubles as an in-flight flag: it is shown
							// here and hidden when the request ends, so repeated scroll stops do
							// not start duplicate requests.
							if(footView.findViewById(R.id.loading_ll).getVisibility()==View.GONE){
								footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);								
								initData();
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { }
			});

            pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions run one ahead of statusArrayList indexes, so position 1 maps
                    // to element 0, and positions at or beyond size+1 (the footer) are skipped.
                    // The current user's own entry and ids that Util.isNull flags open nothing.
                    if ((position <statusArrayList.size()+1) &&!statusArrayList.get(position-1).getId().equals(Util.getUid(getActivity())) && !Util.isNull(statusArrayList.get(position-1).getId())){
                        Intent intent=new Intent(getActivity(), MyInfoActivity.class);
                        intent.putExtra("uid",statusArrayList.get(position-1).getId());
                        getActivity().startActivity(intent);
                    }
                }
            });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting the cursor and the flag makes the response replace the list instead of
                // appending to it.
                addtime=null;
                isFristPage=true;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                footView.findViewById(R.id.no_more_tv).setVisibility(View.GONE);
                initData();
            }
        });

			if (client == null) {
				client = new AsyncHttpClient(); 				
			}			
			initData();
		}
		// 因为共用一个Fragment视图，所以当前这个视图已经被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

	/**
	 * Posts the current uid and the addtime cursor, which is null on the first page. The result
	 * arrives asynchronously, so isFristPage is read when the response comes back, not when the
	 * request is sent.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
        params.put("tab","MyFollow");
        params.put("uid",Util.getUid(getActivity()));
		params.put("addtime",addtime);
		client.post("http://w.cityapp.example/port.php/MemberCenter/getMyFollowMyList", params,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					// Code arrives as a string and is parsed; a non-numeric value falls to the
					// NumberFormatException catch, and only 100 leads to reading Data.
					int code = Integer.parseInt(response.getString("Code"));
					if (code == 100) {
						JSONArray dataArray = response.getJSONArray("Data");
						// A first-page response replaces the old rows rather than appending to
						// them.
						if(isFristPage) {
							statusArrayList.clear();
						}
						if (dataArray.length() > 0) {
							no_data_ll.setVisibility(View.GONE);
							for (int i = 0; i < dataArray.length(); i++) {
                               User user = new User();
								JSONObject jsonObject = dataArray.getJSONObject(i);
                                user.setScreen_name(jsonObject.getString("nickname"));
                                user.setId(jsonObject.getString("uid"));
                                user.setProfile_image_url(jsonObject.getString("avatar"));
                                user.setSex(jsonObject.getInt("sex"));
                                user.setLocation(jsonObject.getString("province")+" "+jsonObject.getString("city"));
                                user.setLast_login_time(jsonObject.getString("lastlogintime"));
                                statusArrayList.add(user);
								// The addtime of the last row becomes the cursor for the next
								// request; an empty page leaves the previous cursor in place.
								if (i == (dataArray.length() - 1)) {  //最后一条时保存addtime  
									addtime = jsonObject.getString("addtime");
								}
							}
						}
						if(isFristPage){    //如果是第一加载, 如果没有数据，显示没有数据标志  
							if(dataArray!=null && dataArray.length()==0){
								no_data_ll.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// This runs even after a parse error, so the spinner is hidden and the handler
					// gets a message for every success callback.
					loading_bar.setVisibility(View.GONE);
					// Message 0 builds the adapter for the first page; message 2 refreshes the
					// existing one.
					if(isFristPage){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(2);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				loading_bar.setVisibility(View.GONE);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
				}
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
				// Failure always sends 2, so only a successful first-page response creates the
				// adapter.
				handler.sendEmptyMessage(2);
			}
		});
	}


	/**
	 * Handles the two message codes sent by initData; both paths end any pull refresh in progress.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){				
				myFriendsAdapter = new MyFriendsAdapter(getActivity(), statusArrayList);
				pullToRefreshListView.setAdapter(myFriendsAdapter);
				// From here on, responses append rows and send message 2 until a pull-down or
				// removeRootView sets the flag back to true.
				isFristPage =false;
			}else if(msg.what==2){
				// 首次加载失败时适配器尚未创建
				if(myFriendsAdapter!=null){
					myFriendsAdapter.notifyDataSetChanged();
				}
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);;
			}
			// Stops the pull indicator for either message, so a refresh that returned no rows or
			// failed still finishes.
			if(pullToRefreshListView.isRefreshing()){
				pullToRefreshListView.onRefreshComplete(); 
			}		
		}
	};
}
