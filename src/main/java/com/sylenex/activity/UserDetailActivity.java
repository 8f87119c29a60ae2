/*
 * Shows another user's profile page: a list view whose two header views hold the profile card and
 * a tab strip, with a matching tab strip pinned at the top of the layout. onCreate builds the
 * views and adapter, then requests the first page of the user's posts (action 2018).
 * onDataAcquiredSuccess routes each server reply by action code: 2018 feeds handleUserDetailData
 * and refreshThreadList, 2013 ends a follow request, and 5001 decides whether private chat may
 * open. The shared flags loadingFirstPage, noMoreData, emptyList and tabType tie the paging,
 * footer state and tab switching together, so each must be set before the request or refresh that
 * reads it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.ChatSettingActivity;
import com.sylenex.R;
import com.sylenex.adapter.UserThreadAdapter;
import com.sylenex.model.response.ChatLimitResponse;
import com.sylenex.model.response.UserDetailResponse;
import com.sylenex.model.entity.PalInfo;
import com.sylenex.model.entity.ThreadItem;
import com.sylenex.model.entity.TopicData;
import com.sylenex.model.entity.UserData;
import com.sylenex.model.entity.UserInfo2;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.MyFooderListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks on both tab strips, the profile card and the bottom follow and chat bars through
 * the one onClick switch.
 */
public class UserDetailActivity extends BaseActivity2 implements View.OnClickListener {

    private ImageButton backButton;
    private ImageView refreshButton;

    /**
     * Id of the profile owner, read from the "uid" intent extra; sent to every request and
     * compared with the signed-in uid to block following or chatting with oneself.
     */
    private String userId;
    
    private TextView nicknameTitle;
    private ImageView chatButton;
    private RelativeLayout emptyLayout;
    private LinearLayout topBarLayout;

    /**
     * Pinned tab strip in the activity layout; the scroll listener shows it only once both list
     * headers have scrolled off.
     */
    View tabBarView;


    private LinearLayout followLayout,
            chatLayout;

    private TextView followText;
    private ImageView followIcon;

    private TextView firstTabTitle,
            secondTabTitle;

    private View firstTabUnderline,
            secondTabUnderline;

    private LinearLayout firstTabLayout,
            secondTabLayout;

    private TextView firstTabLabel,
            secondTabLabel;

    private View firstTabIndicator,
            secondTabIndicator;

    private CircleImageView avatarView;
    private ImageView chatIconView,
            backIcon;

    private TextView nicknameView,
            followingCountView,
            fansCountView;

    private ImageView backgroundView;

    /**
     * Copy of the tab strip that scrolls as the second list header; updateTabStyle restyles it and
     * the pinned strip together so both show the same selected tab.
     */
    private View tabHeaderView;

    private LinearLayout followingLayout;
    private LinearLayout headerFirstTab,
            headerSecondTab;

    MyFooderListView threadListView;
    UserThreadAdapter threadAdapter;

    private UserData userData;
    private TopicData topicData;
    private PalInfo palInfo;
    private UserInfo2 userInfo;
    private int pageSize = 20;
    /**
     * Paging cursor: the addtime of the last post received, sent as "addtime" so the server
     * returns the posts after it; null before the first page arrives.
     */
    private String lastAddTime = null;

    /**
     * Selected content: -1 before any data, 1 for the post list, 3 when the first page came back
     * empty, 4 for the profile-detail view.
     */
    int tabType = -1;
    private String logTag = "UserDetailActivity";
    /**
     * True while the reply being waited for is the first page, so the profile card and adapter
     * data are replaced rather than appended; cleared after every 2018 reply.
     */
    private boolean loadingFirstPage = false;
    /**
     * Set when a page returned fewer than pageSize posts, which stops the scroll listener from
     * asking for more.
     */
    boolean noMoreData = false;
    private boolean followed = false;
    /**
     * Remembers whether the first page had no posts, so returning to the first tab can show the
     * no-data footer without a new request.
     */
    private boolean emptyList = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before addListHeaders, which needs threadListView, and the headers
        // are added before initAdapter calls setAdapter because older ListView versions reject
        // header views added after an adapter is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail_layout);
        initViews();
        addListHeaders();
        setCanbeFilpClose(true);
        // Empties the image loader's memory cache and hints a garbage collection before the header
        // images load.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
        userId = getIntent().getStringExtra("uid");
        initAdapter();
        // Without a uid no request is sent, and the list keeps the first-loading footer set in
        // initAdapter.
        if (!StringUtils.isEmpty(userId)) {
            loadingFirstPage = true;
            requestUserThreads(false);
        }
    }

    private void initTabViews(View view) {
        tabHeaderView = view.findViewById(R.id.tabBarView);
        headerFirstTab = (LinearLayout) view.findViewById(R.id.firstTabLayout);
        headerFirstTab.setOnClickListener(this);
        headerSecondTab = (LinearLayout) view.findViewById(R.id.secondTabLayout);
        headerSecondTab.setOnClickListener(this);
        firstTabLabel = (TextView) view.findViewById(R.id.firstTabLabel);
        secondTabLabel = (TextView) view.findViewById(R.id.secondTabLabel);
        secondTabIndicator = (View) view.findViewById(R.id.secondTabIndicator);
        firstTabIndicator = (View) view.findViewById(R.id.firstTabIndicator);
        view.findViewById(R.id.shadowView).setVisibility(View.VISIBLE);
    }

    /**
     * Profile fields arrive with every page but are read only on the first page; later pages only
     * append posts.
     */
    private void handleUserDetailData(UserDetailResponse mDetailResponse) {
        if (loadingFirstPage) {
            userData = mDetailResponse.getUserData();
            palInfo = mDetailResponse.getPalInfo();
            topicData = mDetailResponse.getTopicData();
            showUserInfo(mDetailResponse.getUserInfo());
        }
        refreshThreadList(mDetailResponse);
    }

    private void showUserInfo(UserInfo2 userInfo2) {
        // 获取个人信息
        userInfo2.setTuid(userId);
        this.userInfo = userInfo2;
        if (!StringUtils.isEmpty(userInfo2.getAvatar())) {
            // Appends image-resize query parameters asking the server for a 130x130 version of the
            // avatar, matching the size passed to the loader.
            ImageUtils.loadDrawable(this, avatarView, userInfo2.getAvatar() + "?imageView2/1/w/130/h/130", 130, 130);
        }
        nicknameView.setText(userInfo2.getNickname());
        ImageLoader.getInstance().displayImage(userInfo2.getUserGroup().getSgimg(), backgroundView, AppUtils.getOptions());

        followingCountView.setText("关注 " + userInfo2.getUser_listen());
        fansCountView.setText("粉丝 " + userInfo2.getUser_fan());
        nicknameTitle.setText(userInfo2.getNickname());
        // Any ulisten value other than "1", including null, counts as not followed.
        if("1".equals(userInfo2.getUlisten())){
        	followed = true;
        }else{
        	followed = false;
        }
        updateFollowButton();
    }

    private void initHeaderViews(View headerView) {

        backIcon = (ImageView) headerView.findViewById(R.id.backIcon);
        avatarView = (CircleImageView) headerView.findViewById(R.id.avatarView);
        chatIconView = (ImageView) headerView.findViewById(R.id.chatIconView);
        nicknameView = (TextView) headerView.findViewById(R.id.nicknameView);
        backgroundView = (ImageView) headerView.findViewById(R.id.backgroundView);

        followingCountView = (TextView) headerView.findViewById(R.id.followingCountView);
        fansCountView = (TextView) headerView.findViewById(R.id.fansCountView);
        followingLayout = (LinearLayout) headerView.findViewById(R.id.followingLayout);
        followingLayout.setVisibility(View.VISIBLE);

        chatIconView.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        chatIconView.setOnClickListener(this);
        followingCountView.setOnClickListener(this);
        fansCountView.setOnClickListener(this);
    }

    /**
     * Sets the tab type, footer, paging cursor and adapter data from one page of posts; the first
     * page replaces the list and later pages append to it.
     */
    private void refreshThreadList(UserDetailResponse mUserDetailListResponse) {
        Logger.e(logTag, "setListView");
        if (loadingFirstPage) {
            // An empty or missing first page switches the adapter to type 3, shows the no-data
            // footer and returns before the cursor or data are touched.
            if (mUserDetailListResponse.getUserThreadList() == null || mUserDetailListResponse.getUserThreadList().isEmpty()) {
                Logger.e(logTag, "setListView 1");
                tabType = 3;
                threadAdapter.setViewType(tabType);
                threadAdapter.notifyDataSetChanged();
                threadListView.showFootNoData();
                emptyList = true;
                return;
            } else {
                tabType = 1;
                threadAdapter.setViewType(tabType);
                emptyList = false;
            }
        }

        // A short page ends paging: with pageSize 20, a reply of 13 posts shows the end footer and
        // sets noMoreData, while 20 posts keeps the loading footer for the next scroll. A null
        // list falls to the else branch.
        if (mUserDetailListResponse.getUserThreadList() != null && mUserDetailListResponse.getUserThreadList().size() < pageSize) {
            Logger.e(logTag, "setListView 2");
            threadListView.showFootMsg();
            noMoreData = true;
        } else {
            threadListView.showFootLoading();
            noMoreData = false;
        }

        if (mUserDetailListResponse.getUserThreadList() != null && !mUserDetailListResponse.getUserThreadList().isEmpty()) {
            // The last post's addtime becomes the cursor for the next request.
            lastAddTime = mUserDetailListResponse.getUserThreadList().get(mUserDetailListResponse.getUserThreadList().size() - 1).getAddtime();
        }
        if (loadingFirstPage) {
            threadAdapter.setFirstThreadData(mUserDetailListResponse.getUserThreadList(), 1);
        } else {
            // A later page with no posts leaves the adapter unchanged.
            if (mUserDetailListResponse.getUserThreadList() != null && !mUserDetailListResponse.getUserThreadList().isEmpty()) {
                threadAdapter.updateData(mUserDetailListResponse.getUserThreadList(), null, false, false, 1);
                threadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for one page of the user's posts as action 2018; the reply comes back through
     * onDataAcquiredSuccess. The caller sets loadingFirstPage before calling.
     */
    private void requestUserThreads(boolean isShowDialog) {
        Logger.e(logTag, "doGetUserThreadMyPostList !");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("tab", "Thread");
        params.put("pagesize", "" + pageSize);
        params.put("addtime", lastAddTime);
        // Sends the signed-in user's uid as the viewer, alongside the profile owner's uid.
        params.put("ckzuid", AppUtils.getUid(UserDetailActivity.this));
        params.put("siteid", "" + AppUtils.getSiteId(this));
        getDataFromServer(2018, params, isShowDialog);
    }

    private void initAdapter() {
        threadAdapter = new UserThreadAdapter(this, app.getScreenWidth(this));
        threadListView.setAdapter(threadAdapter);
        threadListView.showFootFirstLoading();
    }

    private void initViews() {
        topBarLayout =  (LinearLayout)findViewById(R.id.title);
        followLayout = (LinearLayout) findViewById(R.id.follow_layout);
        followLayout.setOnClickListener(this);
        chatLayout = (LinearLayout) findViewById(R.id.chat_layout);
        chatLayout.setOnClickListener(this);
        followText = (TextView) findViewById(R.id.follow_txt);
        followIcon = (ImageView) findViewById(R.id.follow_icon);

        firstTabLayout = (LinearLayout) findViewById(R.id.firstTabLayout);
        firstTabLayout.setOnClickListener(this);
        secondTabLayout = (LinearLayout) findViewById(R.id.secondTabLayout);
        secondTabLayout.setOnClickListener(this);

        firstTabTitle = (TextView) findViewById(R.id.firstTabLabel);
        secondTabTitle = (TextView) findViewById(R.id.secondTabLabel);
        secondTabUnderline = findViewById(R.id.secondTabIndicator);
        firstTabUnderline = findViewById(R.id.firstTabIndicator);

        nicknameTitle = (TextView) findViewById(R.id.userDetailTitle);
        chatButton = (ImageView) findViewById(R.id.chatButton);
        chatButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        findViewById(R.id.titleShadowView).setVisibility(View.VISIBLE);
        // The plain title bar stays hidden; the profile card header and the pinned tab strip stand
        // in for it.
        topBarLayout.setVisibility(View.GONE);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        refreshButton = (ImageView) findViewById(R.id.refreshButton);
        threadListView = (MyFooderListView) findViewById(R.id.charmDetailListView);
        tabBarView = findViewById(R.id.tabBarView);
        // INVISIBLE rather than GONE keeps the pinned strip's space in the layout, so toggling it
        // in onScroll does not shift the list.
        tabBarView.setVisibility(View.INVISIBLE);
        threadListView.setOnItemClickListener(itemClickListener);
        refreshButton.setOnClickListener(this);
    }

    private void addListHeaders() {
        View headerView = View.inflate(this, R.layout.charm_user_header_layout, null);
        View tabView = View.inflate(this, R.layout.charm_user_tab_layout, null);
        initHeaderViews(headerView);
        initTabViews(tabView);
        threadListView.addHeaderView(headerView, null, false);
        threadListView.addHeaderView(tabView, null, false);
        threadListView.setOnScrollListener(scrollListener);
    }

    /**
     * List positions count the two header views, so position 2 maps to adapter item 0; taps are
     * handled only on the post-list tab.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tabType == 1) {
                if (position >= 2) {
                    Object object = threadAdapter.getItem(position - 2);
                    if (object instanceof ThreadItem) {
                        ThreadItem threadItem = (ThreadItem) object;
                        Intent intent = new Intent(UserDetailActivity.this, ThemeDetailActivity.class);
                        intent.putExtra("tid", threadItem.getTid());
                        startActivity(intent);
                    }
                }

            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page when scrolling stops with the last row, the footer, in view,
            // unless the last page was short.
            if (!noMoreData) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // Clears loadingFirstPage before the request so the reply is appended rather
                    // than replacing the list.
                    loadingFirstPage = false;
                    requestUserThreads(true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (tabType == 1) {
                // firstVisibleItem 2 or more means the profile card and the in-list tab strip have
                // both scrolled off, so the pinned copy takes their place.
                if (firstVisibleItem >= 2) {
                    if (tabBarView.getVisibility() == View.INVISIBLE) {
                        tabBarView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tabBarView.getVisibility() == View.VISIBLE) {
                        tabBarView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Opens private chat with the profile owner and records them as the app's current chat target;
     * called only when the 5001 chat-limit reply allows it.
     */
    private void openPrivateChat() {
        Intent intent2 = new Intent(UserDetailActivity.this, PrivateChatActivity.class);
        intent2.putExtra("personName", userInfo.getNickname());
        intent2.putExtra("personAvar", userInfo.getAvatar());
        intent2.putExtra("personId", userId);
        intent2.putExtra("targetId", userId);
        app.chatTargetId =  userId;
        startActivity(intent2);
    }

    // 更新每个tab的样式
    private void updateTabStyle() {
        switch (tabType) {
            case 1:
                secondTabLabel.setTextColor(getResources().getColor(R.color.common_text_grey));
                secondTabTitle.setTextColor(getResources().getColor(R.color.common_text_grey));
                secondTabIndicator.setVisibility(View.INVISIBLE);
                secondTabUnderline.setVisibility(View.INVISIBLE);

                firstTabLabel.setTextColor(getResources().getColor(R.color.red_bg));
                firstTabTitle.setTextColor(getResources().getColor(R.color.red_bg));
                firstTabIndicator.setVisibility(View.VISIBLE);
                firstTabUnderline.setVisibility(View.VISIBLE);

                break;

            case 4:

                firstTabLabel.setTextColor(getResources().getColor(R.color.common_text_grey));
                firstTabTitle.setTextColor(getResources().getColor(R.color.common_text_grey));
                firstTabIndicator.setVisibility(View.INVISIBLE);
                firstTabUnderline.setVisibility(View.INVISIBLE);

                secondTabLabel.setTextColor(getResources().getColor(R.color.red_bg));
                secondTabTitle.setTextColor(getResources().getColor(R.color.red_bg));
                secondTabIndicator.setVisibility(View.VISIBLE);
                secondTabUnderline.setVisibility(View.VISIBLE);

                break;
        }
    }

    private void updateFollowButton() {
        if (followed) {
            followText.setText("已关注");
            followIcon.setImageResource(R.mipmap.has_follow_icon);
        } else {
            followText.setText("关注");
            followIcon.setImageResource(R.mipmap.follow_icon);
        }
    }

    /**
     * Sends "YesListen" or "NoListen" by the follow state before the click flips it; the button
     * stays unclickable until the 2013 reply re-enables it.
     */
    private void requestFollow() {
        followLayout.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(UserDetailActivity.this));
        params.put("lid", userId);
        params.put("tab", followed ? "NoListen" : "YesListen");
        getDataFromServer(2013, params, false);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.backButton:
            case R.id.backIcon:
                finish();
                break;
            case R.id.chatIconView:
            case R.id.chatButton:
                intent =  new Intent(UserDetailActivity.this, ChatSettingActivity.class);
                intent.putExtra("tuid", userId);
                startActivity(intent);
                break;
            case R.id.follow_layout:
                if (AppUtils.isNull(userId)) {
            		showToast("非法用户");
                } else {
                	if(userId.equals(AppUtils.getUid(this))){
                		showToast("不能关注自己");
                	}else{
                		requestFollow();
                		// The flag is flipped and the button redrawn right after sending, without
                		// waiting for the reply; requestFollow must run first because it reads the
                		// old state.
                		followed = !followed;
                		updateFollowButton();
                	}
                }
                break;
            case R.id.chat_layout:
                // Does nothing until the profile has loaded, because the chat screen needs the
                // avatar and nickname from userInfo.
                if (!AppUtils.isNull(userId) && userInfo != null) {
                    if (userId.equals(AppUtils.getUid(this))) {
                        showToast("不能跟自己聊天");
                    } else {
                        intent = new Intent(UserDetailActivity.this, PrivateChatActivity.class);
                        intent.putExtra("personId", userId);
                        intent.putExtra("personAvar", userInfo.getAvatar());
                        intent.putExtra("personName", userInfo.getNickname());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.refreshButton:
                refreshButton.setImageResource(R.mipmap.common_loading_icon);
                refreshButton.clearAnimation();
                refreshButton.startAnimation(operatingAnim);
                // A refresh reloads the first page, so the reply replaces the list and profile
                // card.
                loadingFirstPage = true;
                requestUserThreads(false);
                break;
            case R.id.firstTabLayout:

                // Switching back to the post list uses the emptyList state saved from the first
                // page instead of requesting again.
                if (tabType != 1) {
                    tabType = 1;
                    updateTabStyle();
                    threadAdapter.setIsEmpty(false);
                    if (emptyList) {
                        threadAdapter.setIsEmpty(true);
                        threadListView.showFootNoData();
                    } else {
                        if (threadAdapter != null && threadAdapter.threadList != null) {
                            threadAdapter.showViewByTpye(tabType);
                            if (emptyList) {
                                threadListView.showFootNoData();
                            } else {
                                threadListView.showFootMsg();
                            }
                        }
                    }
                }
                break;
            case R.id.secondTabLayout:

                // The detail tab needs userInfo, which exists only after a first page has loaded;
                // it hands the stored profile objects to the adapter and hides the footer.
                if (tabType != 4 && userInfo != null) {
                    tabType = 4;
                    updateTabStyle();

                    threadAdapter.setZLData(palInfo, userInfo, topicData, userData);
                    threadAdapter.setIsEmpty(false);
                    threadAdapter.showViewByTpye(tabType);
                    threadListView.dismissFoot();
                }
                break;
            case R.id.followingCountView:
                if (AppUtils.isNull(userId)) {
                    showToast("非法用户");
                } else {
                    intent = new Intent(this, MyFriendActivity.class);
                    intent.putExtra("tuid", userId);
                    // type 2 opens the following list and type 1, below, the fans list for the
                    // same user.
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.fansCountView:
                if (AppUtils.isNull(userId)) {
                    showToast("非法用户");
                } else {
                    intent = new Intent(this, MyFriendActivity.class);
                    intent.putExtra("tuid", userId);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDataAcquiredSuccess(int action, int errorCode, String message, String data) {
        switch (action) {
            case 2013:
                followLayout.setClickable(true);
                break;
            case 2018:
                Logger.e(logTag, "getuserthreadmypostlist , onDataAcquiredSuccess !");
                // A reply counts as data only with code 100 and a body that is neither empty nor
                // "[]".
                if (errorCode == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
                    threadListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    dismissLoadDialog();
                    UserDetailResponse mDetailResponse = JSON.parseObject(data, UserDetailResponse.class);
                    handleUserDetailData(mDetailResponse);
                } else {
                    // A failed first page replaces the list with the empty layout; a failed later
                    // page removes the footer and shows the server message when a network is
                    // available.
                    if (loadingFirstPage) {
                        threadListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (NetworkUtils.isNetworkAvailable(UserDetailActivity.this)) {
                            threadListView.dismissFoot();
                            showToast(message);
                        }
                    }
                    refreshButton.clearAnimation();
                    refreshButton.setImageResource(R.drawable.common_refresh_background);
                }
                loadingFirstPage = false;
                break;
            
            case 5001:
                if (errorCode == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
                	ChatLimitResponse mChatLimitResponse = JSON.parseObject(data, ChatLimitResponse.class);
                	app.setResLimitChat(mChatLimitResponse);
                	// Shows the level-too-low message when groupid is at or below level_chart and
                	// the user is not among chart_uids; otherwise shows the daily-limit message
                	// when chart_uids has reached chart_limit and the user is not in object_uids;
                	// otherwise opens the chat.
                	if(mChatLimitResponse.getGroupid() <= mChatLimitResponse.getLevel_chart()
                			&& mChatLimitResponse.getChart_uids()!= null 
                			&& mChatLimitResponse.getChart_uids().indexOf(userId) < 0 ){
                		showToast("您暂时不能聊天，升级到V2以后就可以聊天了，加油升级吧!");
                	}else if(mChatLimitResponse.getChart_uids()!= null && (mChatLimitResponse.getChart_uids().size() >= mChatLimitResponse.getChart_limit())
                			&& (mChatLimitResponse.getObject_uids()== null || (mChatLimitResponse.getObject_uids().indexOf(userId) <0))){
                		showToast("不好意思，为了减少聊天骚扰，您今天聊天的对象人数已经达到上限值了");
                	}else{
                		openPrivateChat();
                	}
                }
                break;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Reports page pause and resume to the analytics SDK so time on this screen is counted.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
