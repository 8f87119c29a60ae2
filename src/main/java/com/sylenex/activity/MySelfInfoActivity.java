/*
 * Shows the user's own page as one list: two list headers (user details and a tab bar) sit above
 * rows for one of three tabs. A pinned copy of the tab bar appears once the list's own tab bar
 * scrolls away. Every load goes through requestData, which sends a request of type 2018 with the
 * uid from AppUtils.getUid, the page size, a tab name and an addtime cursor. The reply comes back
 * in onDataAcquiredSuccess and is bound by handleProfileResult. tabType (1 thread, 2 post, 4
 * profile) is shared by the request, the reply handling, the scroll listener and the click
 * handler, and each list tab keeps its own cursor and end flags, so rows survive tab switches.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.model.response.UserDetailResponse;
import com.sylenex.model.entity.PalInfo;
import com.sylenex.model.entity.ThreadItem;
import com.sylenex.model.entity.TopicData;
import com.sylenex.model.entity.UserData;
import com.sylenex.model.entity.UserInfo2;
import com.sylenex.model.entity.UserPostThread;
import com.sylenex.a.UserThreadAdapter;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.sylenex.widget.pullrefresh.PullToRefreshMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySelfInfoActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener<ListView>{
	/**
	 * Current tab: 1 thread list, 2 post list, 4 profile. It is set from the intent extras in
	 * onCreate and by tab clicks; only 1 and 2 ever ask for next pages.
	 */
	int tabType = -1;
	PullToRefreshListView threadListView ;
	UserThreadAdapter adapter;
	/**
	 * Paging cursors: the addtime of the last row bound for each list tab, sent as addtime for the
	 * next page. A reload sets them to null so the first page is asked for.
	 */
	private String threadAddTime, postAddTime;
	/**
	 * Cursor of the last thread next page sent. requestData skips a next page whose cursor equals
	 * it, so repeated onScroll calls at the bottom send one request per page. It is cleared on
	 * reload, on a failed next page and on a reply dropped after a tab change.
	 */
	private String lastRequestThreadTime;
	private String lastRequestPostTime;
	/**
	 * Set when a reload returned no rows; that tab then shows the no-data footer and onScroll
	 * never pages it.
	 */
	private boolean threadListEnded, postListEnded;
	// The tab that asked for the latest next page, so its reply is read for that tab.
	private int loadMoreTabType;
	private boolean isPl, isZl;
	/**
	 * Rows asked for per page; a reply shorter than this marks the tab's last page.
	 */
	private int pageSize = 30;
	private ImageButton backButton;
	private LinearLayout headerLayout, postTabLayout, postTabLayoutTop, threadTabLayoutTop, threadTabLayout, profileTabLayoutTop, profileTabLayout;
	private TextView postTabText;
	private View postTabIndicator, threadTabIndicator, threadTabIndicatorHeader, postTabIndicatorHeader ,profileTabIndicatorHeader, profileTabIndicator;
	private TextView threadTabText;
	/**
	 * Pinned copy of the tab bar in the activity layout, shown while the list's tab bar header is
	 * out of view.
	 */
	LinearLayout headerTabLayout;
	private UserDetailResponse userProfile = null;
	/**
	 * Set when the last thread reply had fewer than pageSize rows, which stops onScroll from
	 * paging; a full page clears it.
	 */
	boolean threadLoadFinishedFlag = false;
	boolean postLoadFinished = false;
	private TextView postTabTextHeader, threadTabTextHeader, profileTabTextHeader;
	private TextView profileTabText;
	private TextView titleNicknameView;
	String logTag = "MySelfInfoActivity";
	/**
	 * Profile parts kept from the latest reload. The profile tab hands them to the adapter, and a
	 * null userInfo keeps that tab from opening.
	 */
	private UserInfo2 userInfo;
	private ImageView userBadgeView;
	private TextView followingCountView, fansCountView;
	private TextView nicknameView;
	private CircleImageView avatarView;
	private ImageView groupImageView;
	private PalInfo palInfo;
	private TopicData topicData;
	private UserData userData;
	private LinearLayout editInfoButton;
	private RelativeLayout emptyLayout;
	private ImageView refreshButton;
	private ImageView closeIcon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_info);
		// isPl opens on the post tab; otherwise isZl opens on the profile tab; with neither, the
		// thread tab opens.
		isPl = getIntent().getBooleanExtra("isPl", false);
		isZl = getIntent().getBooleanExtra("isZl", false);
		if (isPl) {
			tabType = 2;
		} else if (isZl) {
			tabType = 4;
		} else {
			tabType = 1;
		}
		setCanbeFilpClose(true);
		// Order matters: addListHeaders needs threadListView from initViews, and updateTabStyle
		// needs both copies of the tab views bound. Headers are added before setAdapter, as older
		// ListView versions require.
		initViews();
		addListHeaders();
		updateTabStyle();
		initAdapter();
		// First load is a reload without a dialog, with the first-loading footer shown until it
		// returns.
		requestData(false, true);
	}

	/**
	 * 获取数据成功
	 */
	@Override
	public void onDataAcquiredSuccess(int type, int code, String msg,
			String jsonString, boolean isPullDown) {
		// Only request type 2018 is handled, and every request from requestData uses it.
		switch (type) {
		case 2018:
			if (threadListView.isRefreshing()) {
				threadListView.onRefreshComplete();
			}
			Logger.e(logTag, "data = "+jsonString);
			// A reply is bound only with code 100 and a body that is neither empty nor "[]".
			if (code == 100 && !StringUtils.isEmpty(jsonString) && !"[]".equals(jsonString)) {
				threadListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				dismissLoadDialog();
				handleProfileResult(JSON.parseObject(jsonString, UserDetailResponse.class), isPullDown);
			}else if(isPullDown){
				if (!StringUtils.isEmpty(jsonString) && "[]".equals(jsonString)) {
					showToast("没有数据！");
				} else {
					threadListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					refreshButton.clearAnimation();
					refreshButton.setImageResource(R.drawable.refresh_icon);
				}
			} else {
				// Failed next page: tell the user why, then clear the current tab's last-requested
				// cursor so the next scroll to the bottom sends the same page again.
				if(!NetworkUtils.isNetworkAvailable(this)){
					showToast(getString(R.string.network_not_available_check));
				} else {
					showToast(msg);
				}
				// For the profile tab (4) nothing is cleared here.
				switch (tabType) {
				case 1:
					lastRequestThreadTime = null;
					break;
				case 2:
					lastRequestPostTime = null;
					break;
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * showDialog is passed on to getDataFromServer. isPullDown chooses a reload (cursor dropped,
	 * first page) or a next page from the tab's cursor.
	 */
	private void requestData(boolean showDialog, boolean isPullDown) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", AppUtils.getUid(this));
		map.put("pagesize", pageSize+"");
		
		switch (tabType) {
		case 1:
			if (isPullDown) {
				threadAddTime = null;
				lastRequestThreadTime = null;
			} else {
				// Example: after a page ending at addtime T, the first bottom scroll records T and
				// sends. Later onScroll calls see the cursor equal to the record and return, until
				// a reply moves the cursor on. An empty cursor always passes.
				if (StringUtils.isEmpty(threadAddTime) || !threadAddTime.equals(lastRequestThreadTime)) {
					// The record is kept only while the network is up, so a request made offline
					// does not block the same page later.
					if (NetworkUtils.isNetworkAvailable(this)) {
						lastRequestThreadTime = threadAddTime;
					}
				} else {
					return;
				}
				
			}
			// A null cursor is put as is; HashMap accepts null values.
			map.put("addtime", threadAddTime);
			map.put("tab", "Thread");
			break;
		case 2:
			if (isPullDown) {
				postAddTime = null;
				lastRequestPostTime = null;
			} else {
				if (StringUtils.isEmpty(postAddTime) || !postAddTime.equals(lastRequestPostTime)) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						lastRequestPostTime = postAddTime;
					}
				} else {
					return;
				}
			}
			map.put("addtime", postAddTime);
			map.put("tab", "Post");
			break;
		// The profile tab loads through the thread tab and shares its cursor. Its reload asks for
		// the first page but keeps the cursor of the thread items already shown.
		case 4:
			String profileAddTime = threadAddTime;
			if (isPullDown) {
				profileAddTime = null;
			} else {
				// Next pages here use the thread cursor and record, so they count as thread pages
				// in the duplicate check.
				if (StringUtils.isEmpty(threadAddTime) || !threadAddTime.equals(lastRequestThreadTime)) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						lastRequestThreadTime = threadAddTime;
					}
				} else {
					return;
				}
			}
			map.put("addtime", profileAddTime);
			map.put("tab", "Thread");
			break;
		}
		// Only next pages record their tab; handleProfileResult compares it with tabType when the
		// reply arrives.
		if (!isPullDown) {
			loadMoreTabType = tabType;
		}
		getDataFromServer(2018, map, showDialog, isPullDown);
	}
	
	/**
	 * Binds the user header's views and routes close, following and fans taps to onClick.
	 */
	private void bindUserHeader(View headerView){
		followingCountView = (TextView)headerView.findViewById(R.id.myself_header_following);
		fansCountView = (TextView)headerView.findViewById(R.id.myself_header_fans);
		closeIcon = (ImageView)headerView.findViewById(R.id.myself_header_close);
		avatarView = (CircleImageView)headerView.findViewById(R.id.myself_header_my_avatar);
		userBadgeView = (ImageView)headerView.findViewById(R.id.myself_header_my_badge);
		nicknameView = (TextView)headerView.findViewById(R.id.myself_header_my_nickname);
		groupImageView = (ImageView)headerView.findViewById(R.id.myself_header_group);
		closeIcon.setOnClickListener(this);
		followingCountView.setOnClickListener(this);
		fansCountView.setOnClickListener(this);
	}
	
	/**
	 * Binds the list's copy of the tab bar. It uses the same ids as the pinned copy, so onClick
	 * handles taps on either copy through the same cases.
	 */
	private void bindTabHeader(View tabHeaderView){
		headerLayout = (LinearLayout)tabHeaderView.findViewById(R.id.header_layout);
		threadTabLayout = (LinearLayout)tabHeaderView.findViewById(R.id.my_theme_layout);
		threadTabTextHeader = (TextView)tabHeaderView.findViewById(R.id.my_theme_text);
		threadTabIndicatorHeader = tabHeaderView.findViewById(R.id.my_theme_indicator);
		postTabLayout = (LinearLayout)tabHeaderView.findViewById(R.id.my_comments_layout);
		postTabTextHeader = (TextView)tabHeaderView.findViewById(R.id.my_comments_text);
		postTabIndicatorHeader = tabHeaderView.findViewById(R.id.my_comments_indicator);
		
		
		
		threadTabLayout.setOnClickListener(this);
		postTabLayout.setOnClickListener(this);
		
		profileTabLayout = (LinearLayout)tabHeaderView.findViewById(R.id.my_profile_layout);
		profileTabLayout.setOnClickListener(this);
		profileTabTextHeader = (TextView)tabHeaderView.findViewById(R.id.my_profile_text);
		profileTabIndicatorHeader = tabHeaderView.findViewById(R.id.my_profile_indicator);
		tabHeaderView.findViewById(R.id.myzl_header_layout).setVisibility(View.VISIBLE);
	}
	

	private void addListHeaders(){
		View userHeader = View.inflate(this, R.layout.header_view_myself_info, null);
		View tabHeader = View.inflate(this, R.layout.list_tab_header_my_profile,null);
		bindUserHeader(userHeader);
		bindTabHeader(tabHeader);
		ListView list = threadListView.getRefreshableView();
		// The headers take positions 0 (user) and 1 (tab bar) and are not selectable. The item
		// click listener and the scroll listener rely on these two positions.
		list.addHeaderView(userHeader, null, false);
		list.addHeaderView(tabHeader, null, false);
        list.setOnScrollListener(scrollListener);		
	}

	
	private void initViews(){
		// These lookups run before the headers are inflated, so ids shared with the list's tab bar
		// resolve to the pinned copy in the activity layout.
		threadListView = (PullToRefreshListView)findViewById(R.id.my_profile_activity_list_view);
		editInfoButton = (LinearLayout)findViewById(R.id.edit_info_button);
		editInfoButton.setOnClickListener(this);
		profileTabLayoutTop = (LinearLayout)findViewById(R.id.my_profile_layout);
		profileTabLayoutTop.setOnClickListener(this);
		profileTabIndicator = findViewById(R.id.my_profile_indicator);
		profileTabText = (TextView)findViewById(R.id.my_profile_text);
		titleNicknameView = (TextView)findViewById(R.id.myself_title_text);
		backButton = (ImageButton)findViewById(R.id.myself_back_btn);
		backButton.setOnClickListener(this);
		
		headerTabLayout = (LinearLayout)findViewById(R.id.header_layout);
		postTabLayoutTop = (LinearLayout)findViewById(R.id.my_comments_layout);
		threadTabLayoutTop = (LinearLayout)findViewById(R.id.my_theme_layout);
		postTabText = (TextView)findViewById(R.id.my_comments_text);
		postTabIndicator = findViewById(R.id.my_comments_indicator);
		threadTabText = (TextView)findViewById(R.id.my_theme_text);
		threadTabIndicator = findViewById(R.id.my_theme_indicator);
		
		//初始化header
		headerTabLayout.setVisibility(View.INVISIBLE);
		
		// The pull gesture is off. Reloads come from onCreate, the refresh icon, onActivityResult
		// and taps on a list tab that has no rows yet.
		threadListView.setMode(PullToRefreshMode.DISABLED);
		postTabLayoutTop.setOnClickListener(this);
		threadTabLayoutTop.setOnClickListener(this);
		threadListView.setOnItemClickListener(itemClickListener);
		
        findViewById(R.id.myself_header_info).setVisibility(View.VISIBLE);
        findViewById(R.id.myzl_header_info).setVisibility(View.GONE);
        emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);
    	// Refresh icon in the empty layout; tapping it spins it and reloads.
    	refreshButton = (ImageView) findViewById(R.id.edit_imageview);
    	refreshButton.setOnClickListener(this);
	}
	
	private void initAdapter(){
		// The adapter gets the screen width from app along with this activity.
		adapter = new UserThreadAdapter(this, app.getScreenWidth(this));
		threadListView.setAdapter(adapter);
		
		threadListView.showFootFirstLoading();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from a screen started here triggers a reload with the dialog.
		if(resultCode == 2){
			//刷新当前数据
			requestData(true, true);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myself_back_btn:
			finish();
			break;
		case R.id.my_theme_layout:
			// Switching to the thread tab: an ended tab shows the empty state, and a tab with no
			// rows yet gets a reload with a dialog. Otherwise the adapter shows the kept rows and
			// the footer follows whether the last page was short.
			if (tabType != 1) {
				tabType = 1;
				updateTabStyle();
				adapter.setIsEmpty(false);
				if (threadListEnded) {
					adapter.setIsEmpty(true);
					threadListView.showNoDataFoot(0);
				} else {
					if (adapter == null || adapter.threadList.size() == 0) {
						requestData(true, true);
					} else {
						adapter.showViewByTpye(tabType);
						if (threadListEnded) {
							threadListView.showNoDataFoot(0);
						} else {
							if(threadLoadFinishedFlag){
								threadListView.showFootMsg();
							}else{
								threadListView.showFootLoading();
							}
						}
					}
				}
			}
			break;
		case R.id.my_comments_layout :
			// Same steps as the thread tab, using the post list and its flags.
			if (tabType != 2 ) {
				tabType = 2;
				updateTabStyle();
				adapter.setIsEmpty(false);
				if (postListEnded) {
					adapter.setIsEmpty(true);
					threadListView.showNoDataFoot(0);
				} else {
					if (adapter == null || adapter.postList.size() == 0) {
						requestData(true, true);
					} else {
						adapter.showViewByTpye(tabType);
						if (postListEnded) {
							threadListView.showNoDataFoot(0);
						} else {
							if(postLoadFinished){
								threadListView.showFootMsg();
							}else{
								threadListView.showFootLoading();
							}
						}
					}
				}
			}
			break;
		case R.id.my_profile_layout:
			// Opens only after a reload has filled userInfo. It sends no request and hides the
			// footer.
			if (tabType != 4 && userInfo != null) {	
				tabType = 4;
				updateTabStyle();
				adapter.setZLData(palInfo, userInfo, topicData, userData);
				adapter.setIsEmpty(false);
				adapter.showViewByTpye(tabType);
				threadListView.dismissFoot();
			}
			break;
		case R.id.edit_info_button:
			Intent i = new Intent(this, ModificationMyInfoActivity.class);
			startActivity(i);
			break;
		case R.id.edit_imageview:
			refreshButton.setImageResource(R.drawable.pullout_to_refresh);
			refreshButton.clearAnimation();
			// operatingAnim spins the icon; the failure path in onDataAcquiredSuccess stops it.
			refreshButton.startAnimation(operatingAnim);
			requestData(false, true);
			break;
		case R.id.myself_header_close:
			finish();
			break;
		case R.id.myself_header_following:
			Intent intentFollowing = new Intent(this, MyFriendActivity.class);
			// MyFriendActivity gets type 2 for following and type 1 for fans.
			intentFollowing.putExtra("type", 2);
			startActivity(intentFollowing);
			break;
		case R.id.myself_header_fans:
			Intent intentFans = new Intent(this, MyFriendActivity.class);
			intentFans.putExtra("type", 1);
			startActivity(intentFans);
			break;
		}
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on scroll state changes, not on every frame, and sets the pinned tab bar from
			// the first visible position. Past position 1 the list's tab bar is gone, so the
			// pinned bar shows. At position 0, with the second child's top at or below the list
			// top, the list's bar is in view, so the pinned bar hides.
			int currentNum = view.getFirstVisiblePosition();

			ListView listView = threadListView.getRefreshableView();
			View header1 = listView.getChildAt(1);
			View header2 = listView.getChildAt(0);
			if (currentNum > 1 && header2 != null) {
			    headerTabLayout.setVisibility(View.VISIBLE);
			} else if (currentNum == 0 && header1 != null 
			                && header1.getTop() >= 0) {
			    headerTabLayout.setVisibility(View.INVISIBLE);
			}else if (currentNum == 1 && header1 != null 
	                && header1.getTop() < 0) {
			    headerTabLayout.setVisibility(View.VISIBLE);
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Near-bottom test with one row to spare; totalItemCount > 2 skips a list that holds
			// only the two headers. Example: first 25, visible 8, total 34 gives 33 >= 33, so a
			// next page is asked for.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
					&& totalItemCount > 2) {// 滚动到底部
				// Only the two list tabs page. A tab stops after a short page or after a reload
				// that returned no rows.
				switch (tabType) {
				case 1:
					if (!threadLoadFinishedFlag && !threadListEnded) {
						requestData(false, false);
					}
					break;
				case 2:
					if (!postLoadFinished && !postListEnded) {
						requestData(false, false);
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Colours the current tab blue and the other two gray, and shows only its indicators, on both
	 * the pinned and the list copy of the tab bar. Both copies must be bound before the first
	 * call.
	 */
	private void updateTabStyle(){
		switch (tabType) {
		case 1:
			threadTabText.setTextColor(getResources().getColor(R.color.common_blue));
			threadTabTextHeader.setTextColor(getResources().getColor(R.color.common_blue));
			threadTabIndicator.setVisibility(View.VISIBLE);
			threadTabIndicatorHeader.setVisibility(View.VISIBLE);
			
			profileTabTextHeader.setTextColor(getResources().getColor(R.color.common_gray));
			profileTabText.setTextColor(getResources().getColor(R.color.common_gray));
			profileTabIndicator.setVisibility(View.INVISIBLE);
			profileTabIndicatorHeader.setVisibility(View.INVISIBLE);
			
			postTabText.setTextColor(getResources().getColor(R.color.common_gray));
			postTabTextHeader.setTextColor(getResources().getColor(R.color.common_gray));
			postTabIndicatorHeader.setVisibility(View.INVISIBLE);
			postTabIndicator.setVisibility(View.INVISIBLE);
			break;
		case 2:
			threadTabText.setTextColor(getResources().getColor(R.color.common_gray));
			threadTabTextHeader.setTextColor(getResources().getColor(R.color.common_gray));
			threadTabIndicator.setVisibility(View.INVISIBLE);
			threadTabIndicatorHeader.setVisibility(View.INVISIBLE);
			
			profileTabTextHeader.setTextColor(getResources().getColor(R.color.common_gray));
			profileTabText.setTextColor(getResources().getColor(R.color.common_gray));
			profileTabIndicator.setVisibility(View.INVISIBLE);
			profileTabIndicatorHeader.setVisibility(View.INVISIBLE);
			
			postTabText.setTextColor(getResources().getColor(R.color.common_blue));
			postTabTextHeader.setTextColor(getResources().getColor(R.color.common_blue));
			postTabIndicator.setVisibility(View.VISIBLE);
			postTabIndicatorHeader.setVisibility(View.VISIBLE);
			break;
		case 4:
			profileTabTextHeader.setTextColor(getResources().getColor(R.color.common_blue));
			profileTabText.setTextColor(getResources().getColor(R.color.common_blue));
			profileTabIndicator.setVisibility(View.VISIBLE);
			profileTabIndicatorHeader.setVisibility(View.VISIBLE);
			
			postTabText.setTextColor(getResources().getColor(R.color.common_gray));
			postTabTextHeader.setTextColor(getResources().getColor(R.color.common_gray));
			postTabIndicatorHeader.setVisibility(View.INVISIBLE);
			postTabIndicator.setVisibility(View.INVISIBLE);
			
			threadTabText.setTextColor(getResources().getColor(R.color.common_gray));
			threadTabTextHeader.setTextColor(getResources().getColor(R.color.common_gray));
			threadTabIndicator.setVisibility(View.INVISIBLE);
			threadTabIndicatorHeader.setVisibility(View.INVISIBLE);
		}
	}
	
	private void handleProfileResult(UserDetailResponse userProfile, boolean isPullDown){
		
		// Only reloads refresh the profile parts and the user header; next-page replies leave them
		// as they are.
		if (isPullDown) {
			userData = userProfile.getUserData(); 
			palInfo = userProfile.getPalInfo();
			topicData = userProfile.getTopicData();
			userInfo = userProfile.getUserInfo();
			bindUserInfo(userProfile);
		}
		// A next page asked for by another tab is not read here; its cursor is cleared so that
		// page is asked for again.
		if (!isPullDown && loadMoreTabType != tabType) {
			if (loadMoreTabType == 1) {
				lastRequestThreadTime = null;
			} else if (loadMoreTabType == 2) {
				lastRequestPostTime = null;
			}
			return;
		}
		//根据点击的标签绑定数据，
		switch (tabType) {
		case 1:
			List<ThreadItem> threadList = userProfile.getUserThreadList();
			// A page shorter than pageSize is the last one. Example: 12 rows < 30 sets
			// threadLoadFinishedFlag and onScroll stops; 30 rows keeps the loading footer and
			// paging on.
			if (threadList == null || threadList.size() < pageSize) {
				threadLoadFinishedFlag = true;
				threadListView.showFootMsg();
			} else {
				threadLoadFinishedFlag = false;
				threadListView.showFootLoading();
			}

			if (threadList != null && !threadList.isEmpty()) {
				// The next request sends the last row's addtime; an empty or null list keeps the
				// old cursor.
				threadAddTime = threadList.get(threadList.size() - 1).getAddtime();
			}
			// A reload always reaches the adapter, and one with no rows ends the tab. A next page
			// reaches the adapter only when it has rows. Reload replies are always bound to the
			// current tab, whichever tab asked.
			if (isPullDown) {
				if (threadList != null && !threadList.isEmpty()) {
					threadListEnded = false;
				} else {
					threadLoadFinishedFlag = true;
					threadListView.showNoDataFoot(0);
					threadListEnded = true;
				}
				adapter.updateData(threadList, null, threadListEnded, isPullDown, tabType);
			} else if (threadList != null && !threadList.isEmpty()) {
				adapter.updateData(threadList, null, false, isPullDown, tabType);
			}
			break;
		case 2:
			//评论列表
			List<UserPostThread> userPostList = userProfile.getMyPostUserThreadList();
			// Same rules as the thread tab, using postLoadFinished, postAddTime and postListEnded.
			if (userPostList == null || userPostList.size() < pageSize) {
				postLoadFinished = true;
				threadListView.showFootMsg();
			} else {
				postLoadFinished = false;
				threadListView.showFootLoading();
			}
			
			if (userPostList != null && !userPostList.isEmpty()) {
				postAddTime = userPostList.get(userPostList.size() - 1).getAddtime();
			}
			
			if (isPullDown) {
				if (userPostList != null && !userPostList.isEmpty()) {
					postListEnded = false;
				} else {
					postLoadFinished = true;
					threadListView.showNoDataFoot(0);
					postListEnded = true;
				}
				adapter.updateData(null, userPostList, postListEnded, isPullDown, tabType);
			} else if (userPostList != null && !userPostList.isEmpty()) {
				Logger.e(logTag,"5");
				adapter.updateData(null, userPostList, false, isPullDown, tabType);
			}
			Logger.e(logTag,"plAddTime = "+postAddTime+" ,isPullDown = "+isPullDown+
					" ,userPostList.size() = "+(userPostList == null ? 0 : userPostList.size()));
			break;
		case 4:
			// Profile tab shows the kept profile parts; no list or cursor is touched.
			adapter.setZLData(palInfo, userInfo, topicData, userData);
			adapter.setIsEmpty(false);
			adapter.showViewByTpye(tabType);
			threadListView.dismissFoot();
			break;
		}
		// Runs for every reply that gets this far, including ones that brought no new rows.
		adapter.notifyDataSetChanged();
	}


	/**
	 * Fills the user header and the title from a reload reply. It also reads the userInfo field,
	 * which handleProfileResult sets from this same reply just before the call.
	 */
	private void bindUserInfo(UserDetailResponse userProfile){
		//头像
		if (!StringUtils.isEmpty(userProfile.getUserInfo().getAvatar())) {
			// The URL gets a suffix asking for a 130 by 130 image, loaded at that size. With no
			// avatar URL the view is left as it is.
			ImageUtils.loadDrawable(this,avatarView, userProfile.getUserInfo().getAvatar()+"?imageView2/1/w/130/h/130",130,130);
		}
		//昵称
		nicknameView.setText(userProfile.getUserInfo().getNickname());
			// Group image of the user's group, shown through the shared ImageLoader.
			ImageLoader.getInstance().displayImage(
					userInfo.getUserGroup().getSgimg(), groupImageView,
					AppUtils.getOptions());
			//关注数
			followingCountView
					.setText("关注 " + userInfo.getUser_listen());
			//粉丝数
			fansCountView
					.setText("粉丝 "
							+ userInfo.getUser_fan());
			titleNicknameView.setText(userProfile.getUserInfo().getNickname());
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reload without a dialog, the same as tapping the refresh icon.
		requestData(false, true);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 are the two headers. A thread row or post row opens its detail
			// screen by id and recommend URL, chosen by the item's type; any other item is
			// ignored.
			if (position >= 2) {
				Object item = parent.getItemAtPosition(position);
				
				if (item instanceof ThreadItem) {
					ThreadItem threadItem = (ThreadItem) item;
					startNewMajorActivity(MySelfInfoActivity.this, threadItem.getId(),
							threadItem.getRecommend_url());
				} else if (item instanceof UserPostThread) {
					UserPostThread postThreadItem = (UserPostThread) item;
					startNewMajorActivity(MySelfInfoActivity.this, postThreadItem.getId(),
							postThreadItem.getRecommend_url());
				}
			}
		}
	};
}
