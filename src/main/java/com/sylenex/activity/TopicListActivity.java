/*
 * Shows one topic's header (title, description, avatar, follow state) above a zoomable list of its
 * threads, split into local, all and recommend tabs numbered 1, 2 and 3. requestThreadList builds
 * a 4003 request for the selected tab from that tab's paging cursor and queues the tab in
 * pendingTabTypes. onDataAcquiredSuccess matches each response to its queued tab, drops responses
 * for tabs no longer selected, and hands the rest to showThreadData, which updates the adapter,
 * the cursor and the footer. Each tab keeps its own cursor, last-requested cursor, end-of-list and
 * no-data flags, so switching tabs can redisplay the adapter's cached list without a request.
 * While tabType is still unset, a response handled with isPullDown picks the default tab from the
 * topic data.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.DensityUtils;
import com.common.lib.util.ImageUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.TopicActionListener;
import com.sylenex.adapter.TopicAdapter;
import com.sylenex.bean.entity.TopicContent;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.bean.result.TopicThreadListResult;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.PullToZoomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the text watcher for the reply input, the click listener for the buttons and both tab
 * strips, the adapter's action callback and the emoji panel listener.
 */
public class TopicListActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        TopicActionListener, EmojiconClickListener {
    /**
     * Zooming list whose headers are the topic header, the description view and the in-list tab
     * strip, added in that order by initHeaders.
     */
    PullToZoomListView listView;

    RelativeLayout topBar;

    ImageView backButton;

    ImageView publishButton;

    TextView titleText;

    TopicAdapter adapter;

    /**
     * Built on the first showItemMorePop call and reused after that.
     */
    PopupWindow morePopup;

    /**
     * Topic id from the launching intent's "tpid" extra; sent with thread and follow requests, and
     * publishing is refused while it is empty.
     */
    String topicId;

    /**
     * Set from the topic data and passed to the publish screen as "#title#".
     */
    String topicTitle;

    String logTag = "TopicListActivity";

    /**
     * Offset between list positions and adapter indices: item clicks subtract it, while reply and
     * praise handling add it, so list position 4 maps to adapter item 0.
     */
    private final int headerCount = 4;

    /**
     * Marks that no tab has been chosen yet; getTabName returns null for it, so a request made in
     * this state carries no tab name and no cursor.
     */
    private final int noTab = -1;

    /**
     * Selected tab: 1 local, 2 all, 3 recommend. It stays noTab until showTopicInfo picks a
     * default.
     */
    int tabType = noTab;

    private ImageView headerImage;

    /**
     * Paging cursor for the local tab: the addtime of the last thread received, or null after a
     * reset.
     */
    private String localTimestamp = null;

    /**
     * Paging cursor for the recommend tab, taken from lasttime rather than addtime.
     */
    private String recommendTimestamp = null;

    /**
     * Paging cursor for the all tab: the addtime of the last thread received.
     */
    private String allTimestamp = null;

    /**
     * Cursor last sent for the local tab. A load-more with the same cursor is skipped. It is
     * cleared on reset, after a failed load-more, or when its response arrives after a tab switch,
     * so that page can be requested again.
     */
    private String requestedLocalTimestamp = null;

    /**
     * Last cursor sent for the recommend tab, kept under the same rules as the local one.
     */
    private String requestedRecommendTimestamp = null;

    /**
     * Last cursor sent for the all tab, kept under the same rules as the local one.
     */
    private String requestedAllTimestamp = null;

    /**
     * Tab type of each thread-list request still awaiting its response, oldest first.
     */
    private final LinkedList<Integer> pendingTabTypes = new LinkedList<Integer>();

    /**
     * Page size sent to the server; a page shorter than this ends paging for the tab.
     */
    private int pageSize = 20;

    /**
     * True once the local tab received a short page, so its footer shows the end message instead
     * of loading.
     */
    boolean localFootEnd = false;

    /**
     * End-of-list flag for the recommend tab, used when switching back to it.
     */
    boolean recommendFootEnd = false;

    /**
     * End-of-list flag for the all tab, used when switching back to it.
     */
    boolean allFootEnd = false;

    private Button popupFirstButton;

    private Button popupSecondButton;

    boolean scrollToTopPending = false;

    private Animation showBackTopAnim;

    /**
     * Starts true while the button is GONE, so showBackTop does nothing until hideBackTop has run
     * once.
     */
    private boolean backTopVisible = true;

    private Animation hideBackTopAnim;

    private TextView titleView;

    private ImageView followView;

    /**
     * Follow state as drawn on followView; flipped locally before the follow request is sent.
     */
    private boolean isFollowed = false;

    private ImageView headerPublishButton;

    private CircleImageView avatarView;

    private TextView contentView;

    private RelativeLayout noDataLayout;

    private ImageView refreshView;

    /**
     * Reply target fields are filled by onTopicReplyClicked, passed to doSendReply by the send
     * button and cleared by resetReplyState.
     */
    private String replyId;

    private String replyName;

    private String replyTid;

    private String beReplyPid;

    private String beReplyParentPid;

    /**
     * Tab strip from the activity layout, hidden at start; updateTabStyles styles it together with
     * the header strip in the list.
     */
    LinearLayout stickyTabLayout;

    private LinearLayout localTabLayout;

    private ImageView localTabIcon;

    private TextView localTabText;

    private LinearLayout recommendTabLayout;

    private ImageView recommendTabIcon;

    private TextView recommendTabText;

    private LinearLayout allTabLayout;

    private ImageView allTabIcon;

    private TextView allTabText;

    View tabDivider;

    public LinearLayout replyBox;

    public EmojiconEditText inputEdit;

    public LinearLayout emojiPanel;

    public ImageView emojiButton;

    public ImageView sendButton;

    /**
     * Tab strip inflated as a list header; it uses the same ids as the sticky strip but is looked
     * up in the inflated view.
     */
    private LinearLayout headerTabContainer;

    private LinearLayout headerLocalTabLayout;

    private ImageView headerLocalTabIcon;

    private TextView headerLocalTabText;

    private LinearLayout headerRecommendTabLayout;

    private ImageView headerRecommendTabIcon;

    private TextView headerRecommendTabText;

    private LinearLayout headerAllTabLayout;

    private ImageView headerAllTabIcon;

    private TextView headerAllTabText;

    private FrameLayout contentFrame;

    /**
     * True when the local tab's last load with flag set came back empty. Switching to the tab then
     * shows the no-data footer without a request, unless forceReload is set.
     */
    private boolean localNoMore;

    /**
     * No-data flag for the recommend tab; on a tab switch it is honoured even when forceReload is
     * set.
     */
    private boolean recommendNoMore;

    /**
     * No-data flag for the all tab, honoured like the local one.
     */
    private boolean allNoMore;

    /**
     * Default tab chosen from the topic data; restored when a started screen returns result 3.
     */
    private int savedTabType = noTab;

    /**
     * Set by onActivityResult so the next local or all tab switch reloads instead of reusing
     * cached lists; that switch clears it.
     */
    private boolean forceReload = false;

    private void initContentView(View v) {
        contentView = (TextView) v.findViewById(R.id.text_content);
    }

    /**
     * Applies one thread-list page to the selected tab. The footer shows loading when the page
     * holds 20 or more threads and the end message when it holds fewer, e.g. 7, and the cursor
     * moves to the last thread. With flag set the page goes to the adapter together with the
     * no-data state, and an empty page shows the no-data footer. Without flag, only a non-empty
     * page reaches the adapter.
     */
    private void showThreadData(TopicThreadListResult data, boolean flag) {
        // Only a response handled with flag set refreshes the topic header, which also picks the
        // default tab the first time.
        if (flag) {
            showTopicInfo(data.getTopicContent());
        }
        Logger.e(logTag, "setView isPullDown = " + flag + " ,type = " + tabType
                + " ,topicLocThreadList.size() = " + data.getTopicThreadList().size());
        // Switches on tabType, not on the response's tab; onDataAcquiredSuccess has already
        // dropped responses whose tab differs from it.
        switch (tabType) {
            case 1:
                List<TopicDetail> localList = data.getTopicThreadList();
                // A full page means more may follow; a shorter page ends loading for this tab.
                if (localList != null && localList.size() >= pageSize) {
                    localFootEnd = false;
                    listView.showFootLoading();
                } else {
                    localFootEnd = true;
                    listView.showFootMsg();
                }
                if (localList != null && !localList.isEmpty()) {
                    // Local and all cursors come from addtime.
                    localTimestamp = localList.get(localList.size() - 1).getAddtime();
                }
                if (flag) {
                    if (localList == null || localList.isEmpty()) {
                        localFootEnd = true;
                        listView.showFootNoData(0);
                        localNoMore = true;
                    } else {
                        localNoMore = false;
                    }
                    adapter.updateData(localList, localNoMore, flag, tabType);
                } else {
                    if (localList != null && !localList.isEmpty()) {
                        adapter.updateData(localList, false, flag, tabType);
                    }
                }
                break;
            case 2:
                List<TopicDetail> allList = data.getTopicThreadList();
                if (allList != null && allList.size() >= pageSize) {
                    allFootEnd = false;
                    listView.showFootLoading();
                } else {
                    allFootEnd = true;
                    listView.showFootMsg();
                }
                if (allList != null && !allList.isEmpty()) {
                    allTimestamp = allList.get(allList.size() - 1).getAddtime();
                }
                if (flag) {
                    if (allList == null || allList.isEmpty()) {
                        allFootEnd = true;
                        listView.showFootNoData(0);
                        allNoMore = true;
                    } else {
                        allNoMore = false;
                    }
                    adapter.updateData(allList, allNoMore, flag, tabType);
                } else {
                    if (allList != null && !allList.isEmpty()) {
                        adapter.updateData(allList, false, flag, tabType);
                    }
                }
                break;
            case 3:
                List<TopicDetail> recommendList = data.getTopicThreadList();
                if (recommendList != null && recommendList.size() >= pageSize) {
                    recommendFootEnd = false;
                    listView.showFootLoading();
                } else {
                    recommendFootEnd = true;
                    listView.showFootMsg();
                }
                if (recommendList != null && !recommendList.isEmpty()) {
                    // The recommend tab pages by lasttime, unlike the other two.
                    recommendTimestamp = recommendList.get(recommendList.size() - 1).getLasttime();
                }
                if (flag) {
                    if (recommendList == null || recommendList.isEmpty()) {
                        recommendFootEnd = true;
                        listView.showFootNoData(0);
                        recommendNoMore = true;
                    } else {
                        recommendNoMore = false;
                    }
                    adapter.updateData(recommendList, recommendNoMore, flag, tabType);
                } else {
                    if (recommendList != null && !recommendList.isEmpty()) {
                        adapter.updateData(recommendList, false, flag, tabType);
                    }
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from the topic data. When no tab is selected yet, it picks all for iscity
     * "0" and local for any other value, and saves that choice in savedTabType.
     */
    private void showTopicInfo(TopicContent content) {
        if (tabType < 0) {
            if ("0".equals(content.getIscity())) {
                tabType = 2;
                savedTabType = 2;
            } else {
                tabType = 1;
                savedTabType = 1;
            }
            updateTabStyles();
        }
        topicTitle = content.getTitle();
        titleView.setText("#" + content.getTitle() + "#");
        contentView.setText(content.getContent());
        // The avatar loads only when an image URL is present, with a fixed resize query appended
        // and a 160 by 160 target size.
        if (!StringUtils.isEmpty(content.getImages())) {
            ImageUtils.loadDrawable(this, avatarView, content.getImages() + "?imageView2/1/w/160/h/160", 160,
                    160);
        }
        if (content.isFollow()) {
            isFollowed = true;
            followView.setImageResource(R.drawable.topics_cancel_follow_bg);
        } else {
            isFollowed = false;
            followView.setImageResource(R.drawable.topics_follow_bg);
        }
    }

    /**
     * Forwards the collect change to the adapter; it does nothing before initAdapter has run.
     */
    private void updateCollectState(boolean isAdd, String tid) {
        if (adapter != null) {
            adapter.changeItemCollectView(isAdd, tid);
        }
    }

    /**
     * Requests one page for the selected tab. flag is forwarded to getDataFromServer, and flag2
     * resets the tab's cursor so the first page is fetched. For a load-more, a cursor equal to the
     * last requested one returns without a request, so the same page is not loaded twice.
     */
    private void requestThreadList(boolean flag, boolean flag2) {
        Logger.e(logTag, "doGetTopicThreadList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("siteid", AppUtils.getSiteId(this) + "");
        params.put("tpid", topicId);
        params.put("tab", getTabName(tabType));
        params.put("pagesize", pageSize + "");
        // While tabType is still noTab no case matches, so the request carries neither a tab name
        // nor a timestamp.
        switch (tabType) {
            case 1:
                if (flag2) {
                    localTimestamp = null;
                    requestedLocalTimestamp = null;
                } else {
                    // For example, with cursor T already sent and not yet cleared, a second scroll
                    // to the end returns here. The cursor is recorded only while the network is
                    // available, so an offline attempt can be repeated.
                    if (!StringUtils.isEmpty(localTimestamp)
                            && localTimestamp.equals(requestedLocalTimestamp)) {
                        return;
                    } else if (NetworkUtils.isNetworkAvailable(this)) {
                        requestedLocalTimestamp = localTimestamp;
                    }
                }
                params.put("timestamp", localTimestamp);
                break;
            case 2:
                if (flag2) {
                    allTimestamp = null;
                    requestedAllTimestamp = null;
                } else {
                    if (!StringUtils.isEmpty(allTimestamp)
                            && allTimestamp.equals(requestedAllTimestamp)) {
                        return;
                    } else if (NetworkUtils.isNetworkAvailable(this)) {
                        requestedAllTimestamp = allTimestamp;
                    }
                }
                params.put("timestamp", allTimestamp);
                break;
            case 3:
                if (flag2) {
                    recommendTimestamp = null;
                    requestedRecommendTimestamp = null;
                } else {
                    if (!StringUtils.isEmpty(recommendTimestamp)
                            && recommendTimestamp.equals(requestedRecommendTimestamp)) {
                        return;
                    } else if (NetworkUtils.isNetworkAvailable(this)) {
                        requestedRecommendTimestamp = recommendTimestamp;
                    }
                }
                params.put("timestamp", recommendTimestamp);
                break;
        }
        // Queued only when a request is really made, so each entry lines up with one response in
        // order.
        pendingTabTypes.add(tabType);
        getDataFromServer(4003, params, flag, flag2);
    }

    /**
     * Binds the in-list tab strip from the inflated sticky_layout and makes it visible; its local
     * tab is labelled with the site name.
     */
    private void initHeaderTabs(View v) {
        headerTabContainer = (LinearLayout) v.findViewById(R.id.id_tab_container);
        headerTabContainer.setVisibility(View.VISIBLE);
        headerLocalTabLayout = (LinearLayout) v.findViewById(R.id.id_local_tab);
        headerLocalTabIcon = (ImageView) v.findViewById(R.id.id_local_icon);
        headerLocalTabText = (TextView) v.findViewById(R.id.id_local_text);
        headerRecommendTabLayout = (LinearLayout) v.findViewById(R.id.id_recommend_tab);
        headerRecommendTabIcon = (ImageView) v.findViewById(R.id.id_recommend_icon);
        headerRecommendTabText = (TextView) v.findViewById(R.id.id_recommend_text);
        headerAllTabLayout = (LinearLayout) v.findViewById(R.id.id_all_tab);
        headerAllTabIcon = (ImageView) v.findViewById(R.id.id_all_icon);
        headerAllTabText = (TextView) v.findViewById(R.id.id_all_text);
        headerLocalTabLayout.setOnClickListener(this);
        headerRecommendTabLayout.setOnClickListener(this);
        headerAllTabLayout.setOnClickListener(this);
        headerLocalTabText.setText(AppUtils.getSiteName(this));
    }

    /**
     * Sends request 4004 with YesFollow or NoFollow. onDataAcquiredSuccess ignores its response,
     * so the icon stays as toggled whatever the result.
     */
    private void requestFollow(boolean flag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppUtils.getUid(this));
        params.put("tpid", topicId);
        params.put("tab", flag ? "YesFollow" : "NoFollow");
        getDataFromServer(4004, params, true, false);
    }

    /**
     * Must run after initViews, since it sets the adapter on listView and shows the first-loading
     * footer.
     */
    private void initAdapter() {
        adapter = new TopicAdapter(this, app.getScreenWidth(this), this);
        listView.setAdapter(adapter);
        listView.showFootFirstLoading();
    }

    private void initHeaderViews(View v) {
        titleView = (TextView) v.findViewById(R.id.title_view);
        followView = (ImageView) v.findViewById(R.id.follow_view);
        headerPublishButton = (ImageView) v.findViewById(R.id.publish_view);
        avatarView = (CircleImageView) v.findViewById(R.id.avatar_view);
        headerPublishButton.setOnClickListener(this);
        followView.setOnClickListener(this);
    }

    /**
     * Fades the back-to-top button in only when it is marked hidden. The animation is loaded once,
     * fillAfter keeps its end state, and a GONE button is made visible first.
     */
    final void showBackTop() {
        if (!backTopVisible) {
            backTopVisible = true;
            if (showBackTopAnim == null) {
                showBackTopAnim = AnimationUtils.loadAnimation(this, R.anim.show_in_anim);
                showBackTopAnim.setInterpolator(new LinearInterpolator());
                showBackTopAnim.setFillAfter(true);
            }
            if (backTopView.getVisibility() == View.GONE) {
                backTopView.setVisibility(View.VISIBLE);
            }
            backTopView.clearAnimation();
            backTopView.startAnimation(showBackTopAnim);
        }
    }

    /**
     * Shows the publish button with its default icon, spins it with the shared rotating animation
     * and reloads the selected tab from its first page.
     */
    final void startRefresh() {
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setImageResource(R.drawable.default_publish_icon);
        startLoadingAnimation();
        requestThreadList(false, true);
    }

    /**
     * Counterpart of showBackTop: it runs only when the button is marked visible and keeps the
     * faded-out end state without changing visibility.
     */
    final void hideBackTop() {
        if (backTopVisible) {
            backTopVisible = false;
            if (hideBackTopAnim == null) {
                hideBackTopAnim = AnimationUtils.loadAnimation(this, R.anim.hide_out_anim);
                hideBackTopAnim.setInterpolator(new LinearInterpolator());
                hideBackTopAnim.setFillAfter(true);
            }
            backTopView.clearAnimation();
            backTopView.startAnimation(hideBackTopAnim);
        }
    }

    private ImageView backTopView;

    /**
     * Loads the rotating animation into operatingAnim once; the refresh button click reuses that
     * same animation.
     */
    private void startLoadingAnimation() {
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
            operatingAnim.setInterpolator(new LinearInterpolator());
        }
        publishButton.clearAnimation();
        publishButton.startAnimation(operatingAnim);
    }

    /**
     * Binds the activity layout's views and listeners; it must run before initHeaders and
     * initAdapter, which use listView.
     */
    private void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        refreshView = (ImageView) findViewById(R.id.refresh_view);
        refreshView.setOnClickListener(this);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (ImageView) findViewById(R.id.back_view);
        publishButton = (ImageView) findViewById(R.id.publish_button);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        listView = (PullToZoomListView) findViewById(R.id.listview);
        publishButton.setVisibility(View.GONE);
        backTopView = (ImageView) findViewById(R.id.backTopView);
        backTopView.setVisibility(View.GONE);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        ViewGroup.LayoutParams params = headerImage.getLayoutParams();
        // The header image spans the screen width at a 360:282 ratio; for example, width 1080
        // gives height 1080 * 282 / 360 = 846.
        params.height = app.getScreenWidth(this) * 282 / 360;
        params.width = app.getScreenWidth(this);
        headerImage.setLayoutParams(params);
        stickyTabLayout = (LinearLayout) findViewById(R.id.id_sticky_tab_container);
        stickyTabLayout.setVisibility(View.GONE);
        // These tab ids are looked up in the activity layout here and again in the inflated header
        // by initHeaderTabs, which gives two strips that updateTabStyles keeps in step.
        localTabLayout = (LinearLayout) findViewById(R.id.id_local_tab);
        localTabIcon = (ImageView) findViewById(R.id.id_local_icon);
        localTabText = (TextView) findViewById(R.id.id_local_text);
        recommendTabLayout = (LinearLayout) findViewById(R.id.id_recommend_tab);
        recommendTabIcon = (ImageView) findViewById(R.id.id_recommend_icon);
        recommendTabText = (TextView) findViewById(R.id.id_recommend_text);
        allTabLayout = (LinearLayout) findViewById(R.id.id_all_tab);
        allTabIcon = (ImageView) findViewById(R.id.id_all_icon);
        allTabText = (TextView) findViewById(R.id.id_all_text);
        tabDivider = findViewById(R.id.id_divide_line);
        localTabLayout.setOnClickListener(this);
        recommendTabLayout.setOnClickListener(this);
        allTabLayout.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        replyBox = (LinearLayout) findViewById(R.id.replyBox);
        replyBox.setVisibility(View.GONE);
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        inputEdit = (EmojiconEditText) findViewById(R.id.input_edit);
        sendButton = (ImageView) findViewById(R.id.send_btn);
        emojiPanel = (LinearLayout) findViewById(R.id.emojis);
        emojiButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachEmojiEditText(inputEdit);
                if (emojiPanel.getVisibility() == View.GONE) {
                    emojiPanel.setVisibility(View.VISIBLE);
                } else {
                    emojiPanel.setVisibility(View.GONE);
                }
            }
        });
        sendButton.setOnClickListener(this);
        backTopView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        localTabText.setText(AppUtils.getSiteName(this));
    }

    /**
     * Inflates the topic header, the description view and the tab strip and adds them to the list
     * in that order, none of them selectable; item positions are later offset by headerCount.
     */
    private void initHeaders() {
        View headerView = View.inflate(this, R.layout.topic_list_header, null);
        View tabView = View.inflate(this, R.layout.sticky_layout, null);
        View contentView = View.inflate(this, R.layout.indicator_view_content, null);
        initHeaderViews(headerView);
        initHeaderTabs(tabView);
        initContentView(contentView);
        listView.addHeaderView(headerView, null, false);
        listView.addHeaderView(contentView, null, false);
        listView.addHeaderView(tabView, null, false);
    }

    /**
     * Builds the views before reading the topic id. The first request runs with tabType still
     * noTab, and the tab is chosen once topic data arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        initViews();
        initHeaders();
        // Drops the image loader's memory cache and asks for a garbage collection before the list
        // starts loading images.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
        topicId = getIntent().getStringExtra("tpid");
        // The zoom header height is 98 dp converted to pixels.
        listView.setHeaderViewHeight(DensityUtils.dip2px(this, 98));
        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        initAdapter();
        requestThreadList(false, true);
        // The scroll callbacks only log reaching the top.
        listView.setFirstItemScrollListener(new PullToZoomListView.FirstItemScrollListener(){

            @Override
            public void onReachBottom() {}

            @Override
            public void onReachTop() {
                Logger.e(logTag, "onReachTop");
            }
        });
    }

    /**
     * Analytics session tracking, paired with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Handles the buttons and both tab strips. A click on the tab already selected does nothing. A
     * click on another tab restyles both strips and then redisplays the adapter's cached list for
     * that tab, shows the no-data footer, or requests the first page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.publish_button:
            case R.id.publish_view:
                // Publishing needs the topic id; the publish screen answers through
                // onActivityResult with request code 1.
                if (StringUtils.isEmpty(topicId)) {
                    showToast("未获取到当前话题名称，请刷新！");
                    return;
                }
                Intent intent = new Intent(this, PublishThemeActivity.class);
                intent.putExtra("isTopic", true);
                intent.putExtra("tpid", topicId);
                intent.putExtra("title", "#" + topicTitle + "#");
                startActivityForResult(intent, 1);
                break;
            case R.id.backTopView:
                // Jumps to the top and fades the button out; message 2 fades it back in after 500
                // ms.
                listView.setSelection(0);
                hideBackTop();
                uiHandler.sendEmptyMessageDelayed(2, 500);
                break;
            case R.id.follow_view:
                // Flips the icon before the request so the change shows at once.
                if (isFollowed) {
                    isFollowed = false;
                    followView.setImageResource(R.drawable.topics_follow_bg);
                } else {
                    isFollowed = true;
                    followView.setImageResource(R.drawable.topics_cancel_follow_bg);
                }
                requestFollow(isFollowed);
                break;
            case R.id.refresh_view:
                // Reuses operatingAnim, which startLoadingAnimation creates; uiHandler message 1
                // stops it after the response.
                refreshView.setImageResource(R.drawable.loading_anim);
                refreshView.clearAnimation();
                refreshView.startAnimation(operatingAnim);
                requestThreadList(false, true);
                break;
            case R.id.id_local_tab:
                if (tabType != 1) {
                    tabType = 1;
                    updateTabStyles();
                    adapter.setIsEmpty(false);
                    // A tab whose last load with flag set was empty shows the no-data footer
                    // directly, unless forceReload was set by a returning screen.
                    if (localNoMore && !forceReload) {
                        adapter.setIsEmpty(true);
                        listView.showFootNoData(0);
                    } else {
                        // With a cached local list, the adapter switches to it and the footer is
                        // restored from the saved flags; otherwise the first page is requested
                        // with flag set.
                        if (adapter != null && adapter.getTopicLocThreadList() != null
                                && !forceReload) {
                            adapter.showViewByTpye(tabType);
                            if (localNoMore && !forceReload) {
                                listView.showFootNoData(0);
                            } else if (localFootEnd) {
                                listView.showFootMsg();
                            } else {
                                listView.showFootLoading();
                            }
                        } else {
                            requestThreadList(true, true);
                        }
                    }
                    // forceReload affects only the first local or all switch after it is set.
                    forceReload = false;
                }
                break;
            case R.id.id_recommend_tab:
                if (tabType != 3) {
                    tabType = 3;
                    updateTabStyles();
                    adapter.setIsEmpty(false);
                    // The recommend tab does not check forceReload, so it keeps using its cached
                    // list.
                    if (recommendNoMore) {
                        adapter.setIsEmpty(true);
                        listView.showFootNoData(0);
                    } else {
                        if (adapter != null && adapter.getTopicRecThreadList() != null) {
                            adapter.showViewByTpye(tabType);
                            if (recommendNoMore) {
                                listView.showFootNoData(0);
                            } else if (recommendFootEnd) {
                                listView.showFootMsg();
                            } else {
                                listView.showFootLoading();
                            }
                        } else {
                            requestThreadList(true, true);
                        }
                    }
                }
                break;
            case R.id.id_all_tab:
                if (tabType != 2) {
                    tabType = 2;
                    updateTabStyles();
                    adapter.setIsEmpty(false);
                    if (allNoMore && !forceReload) {
                        adapter.setIsEmpty(true);
                        listView.showFootNoData(0);
                    } else {
                        if (adapter != null && adapter.getTopicAllThreadList() != null
                                && !forceReload) {
                            adapter.showViewByTpye(tabType);
                            if (allNoMore && !forceReload) {
                                listView.showFootNoData(0);
                            } else if (allFootEnd) {
                                listView.showFootMsg();
                            } else {
                                listView.showFootLoading();
                            }
                        } else {
                            requestThreadList(true, true);
                        }
                    }
                    forceReload = false;
                }
                break;
            case R.id.emoji_btn:
                // Hands the input to the emoji panel and toggles the panel between shown and GONE.
                attachEmojiEditText(inputEdit);
                if (emojiPanel.getVisibility() == View.GONE) {
                    emojiPanel.setVisibility(View.VISIBLE);
                } else {
                    emojiPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.send_btn:
                // Sends the text to the stored reply target, then clears the target, the text and
                // the reply box.
                doSendReply(replyId, replyName, replyTid, beReplyPid, beReplyParentPid, inputEdit
                        .getText().toString(), adapter);
                resetReplyState();
                break;
        }
    }

    /**
     * Clears the reply target and text and hides the keyboard and the reply box; the next reply
     * must set a new target through onTopicReplyClicked.
     */
    private void resetReplyState() {
        replyTid = null;
        replyId = null;
        replyName = null;
        beReplyPid = null;
        beReplyParentPid = null;
        inputEdit.setText(null);
        hideSoftInput(replyBox.getWindowToken());
        replyBox.setVisibility(View.GONE);
    }

    /**
     * Highlights the selected tab's icon and text in both the sticky and header strips and greys
     * the other two; for noTab nothing changes.
     */
    private void updateTabStyles() {
        switch (tabType) {
            case 1:
                localTabIcon.setImageResource(R.drawable.city_active_icon);
                localTabText.setTextColor(getResources().getColor(R.color.theme_cyan));
                headerLocalTabIcon.setImageResource(R.drawable.city_active_icon);
                headerLocalTabText.setTextColor(getResources().getColor(R.color.theme_cyan));
                recommendTabIcon.setImageResource(R.drawable.recommend_icon);
                recommendTabText.setTextColor(getResources().getColor(R.color.faint_black));
                headerRecommendTabIcon.setImageResource(R.drawable.recommend_icon);
                headerRecommendTabText.setTextColor(getResources().getColor(R.color.faint_black));
                allTabIcon.setImageResource(R.drawable.all_icon);
                allTabText.setTextColor(getResources().getColor(R.color.faint_black));
                headerAllTabIcon.setImageResource(R.drawable.all_icon);
                headerAllTabText.setTextColor(getResources().getColor(R.color.faint_black));
                break;
            case 2:
                allTabIcon.setImageResource(R.drawable.all_active_icon);
                allTabText.setTextColor(getResources().getColor(R.color.theme_cyan));
                headerAllTabIcon.setImageResource(R.drawable.all_active_icon);
                headerAllTabText.setTextColor(getResources().getColor(R.color.theme_cyan));
                localTabIcon.setImageResource(R.drawable.city_icon);
                localTabText.setTextColor(getResources().getColor(R.color.faint_black));
                headerLocalTabIcon.setImageResource(R.drawable.city_icon);
                headerLocalTabText.setTextColor(getResources().getColor(R.color.faint_black));
                recommendTabIcon.setImageResource(R.drawable.recommend_icon);
                recommendTabText.setTextColor(getResources().getColor(R.color.faint_black));
                headerRecommendTabIcon.setImageResource(R.drawable.recommend_icon);
                headerRecommendTabText.setTextColor(getResources().getColor(R.color.faint_black));
                break;
            case 3:
                recommendTabIcon.setImageResource(R.drawable.recommend_active_icon);
                recommendTabText.setTextColor(getResources().getColor(R.color.theme_cyan));
                headerRecommendTabIcon.setImageResource(R.drawable.recommend_active_icon);
                headerRecommendTabText.setTextColor(getResources().getColor(R.color.theme_cyan));
                localTabIcon.setImageResource(R.drawable.city_icon);
                localTabText.setTextColor(getResources().getColor(R.color.faint_black));
                headerLocalTabIcon.setImageResource(R.drawable.city_icon);
                headerLocalTabText.setTextColor(getResources().getColor(R.color.faint_black));
                allTabIcon.setImageResource(R.drawable.all_icon);
                allTabText.setTextColor(getResources().getColor(R.color.faint_black));
                headerAllTabIcon.setImageResource(R.drawable.all_icon);
                headerAllTabText.setTextColor(getResources().getColor(R.color.faint_black));
                break;
        }
    }

    /**
     * Maps tab numbers to the server's tab names; any other value, including noTab, yields null.
     */
    private String getTabName(int tabType) {
        String tabName = null;
        switch (tabType) {
            case 1:
                tabName = "local";
                break;
            case 2:
                tabName = "all";
                break;
            case 3:
                tabName = "recommend";
                break;
        }
        return tabName;
    }

    /**
     * Message 1 stops the refresh spinner and restores its icon and is sent 500 ms after each
     * thread-list response; message 2 shows the back-to-top button.
     */
    Handler uiHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    refreshView.clearAnimation();
                    refreshView.setImageResource(R.drawable.dragtoref_icons);
                    break;
                case 2:
                    showBackTop();
                    break;
            }
        };
    };

    /**
     * Handles only thread-list responses (4003); others, including follow (4004), fall to the
     * default case. The response's tab comes from the front of pendingTabTypes, or from the
     * current tab when the queue is empty.
     */
    @Override
    public void onDataAcquiredSuccess(int reqType, int erroCode, String msg, String data,
            boolean isPullDown) {
        switch (reqType) {
            case 4003:
                int responseTabType = pendingTabTypes.isEmpty() ? tabType : pendingTabTypes.poll();
                uiHandler.sendEmptyMessageDelayed(1, 500);
                // A response for a tab that is no longer selected is dropped, and that tab's
                // requested cursor is cleared so the page can be asked for again.
                if (responseTabType != noTab && responseTabType != tabType) {
                    clearRequestedTimestamp(responseTabType);
                    break;
                }
                // Code 100 with a body that is neither empty nor "[]" counts as data; the content
                // frame comes back if an earlier failure had hidden it.
                if (erroCode == 100 && !StringUtils.isEmpty(data) && !"[]".equals(data)) {
                    if (contentFrame.getVisibility() == View.GONE) {
                        contentFrame.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                    TopicThreadListResult content = JSON.parseObject(data, TopicThreadListResult.class);
                    showThreadData(content, isPullDown);
                } else {
                    // A failed response with isPullDown swaps the content for the no-data layout
                    // and its refresh button. Otherwise the user gets a toast, with a no-network
                    // message taking priority, and the tab's requested cursor is cleared so the
                    // same page can be requested again.
                    if (isPullDown) {
                        contentFrame.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshView.clearAnimation();
                        refreshView.setImageResource(R.drawable.dragtoref_icons);
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            showToast(getString(R.string.toast_netdisable));
                        } else {
                            showToast(msg);
                        }
                        clearRequestedTimestamp(tabType);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forgets the last requested cursor for one tab so requestThreadList will send it again; noTab
     * clears nothing.
     */
    private void clearRequestedTimestamp(int tab) {
        switch (tab) {
            case 1:
                requestedLocalTimestamp = null;
                break;
            case 2:
                requestedAllTimestamp = null;
                break;
            case 3:
                requestedRecommendTimestamp = null;
                break;
        }
    }

    /**
     * The send button uses the highlighted image while the input has text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!StringUtils.isEmpty(s.toString())) {
            sendButton.setImageResource(R.drawable.pink_round_button);
        } else {
            sendButton.setImageResource(R.drawable.default_pub_send_button);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * On each touch down, shouldHideInput decides whether to hide the keyboard and the reply box;
     * the event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (shouldHideInput(replyBox, ev)) {
                hideSoftInput(replyBox.getWindowToken());
                replyBox.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Appends the emoji at the end of the text, not at the cursor.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon != null) {
            inputEdit.append(emojicon.getEmoji());
        }
    }

    /**
     * Deletes as a backspace key would, by dispatching a delete key-down event to the input.
     */
    @Override
    public void onEmojiconBackspaceClicked() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.KEYCODE_ENDCALL);
        inputEdit.dispatchKeyEvent(event);
    }

    /**
     * Converts list positions to adapter indices by subtracting headerCount before opening the
     * thread.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onTopicItemClick(TopicListActivity.this, adapter, topicId, position - headerCount, false);
        }
    };

    @Override
    public void onTopicTypeClicked(String topicTitle) {
        // do nothing now
    }

    /**
     * Passes the image size scaled to two thirds with integer division; for example, 300 by 450
     * becomes 200 by 300.
     */
    @Override
    public void onTopicShareClicked(String title, String content, String shareUrl, String imgUrl,
            int width, int height) {
        topicShareClicked(title, content, shareUrl, imgUrl, width * 2 / 3, height * 2 / 3);
    }

    @Override
    public void onTopicShowMoreReplyClicked(String position, String textId) {
        topicShowMoreReplyClicked(position, textId);
    }

    /**
     * Updates the praise view in place first, using headerCount to find the row, then sends the
     * praise request.
     */
    @Override
    public void onTopicPraiseClicked(int position, String textId, String uid, boolean isPraised) {
        updatePraiseViewByPosition(listView, adapter, position, false, headerCount);
        topicPraiseClicked(textId, uid, isPraised);
    }

    @Override
    public void onTopicHeadClicked(String userId) {
        topicHeadClicked(userId);
    }

    /**
     * Shows the item's more menu beside the anchor view. The popup is built once, and each call
     * shows one of its two buttons depending on isSelf and replaces that button's listener so it
     * acts on this tid. It is placed 102 dp left of and 17 dp above the anchor's visible top-left
     * corner.
     */
    @Override
    public void showItemMorePop(View parent, String tid, boolean isSelf) {
        Rect outRect = new Rect();
        parent.getGlobalVisibleRect(outRect);
        if (morePopup == null) {
            View view = View.inflate(this, R.layout.fragment_list_item_more_view, null);
            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            morePopup.setFocusable(true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setAnimationStyle(R.style.AnimAlpha);
            popupFirstButton = (Button) morePopup.getContentView().findViewById(R.id.first_button);
            popupSecondButton = (Button) morePopup.getContentView()
                    .findViewById(R.id.second_button);
        }
        if (isSelf) {
            popupSecondButton.setVisibility(View.VISIBLE);
            popupFirstButton.setVisibility(View.GONE);
            popupSecondButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    updateCollectState(isSelf, tid);
                }
            });
        } else {
            popupFirstButton.setVisibility(View.VISIBLE);
            popupSecondButton.setVisibility(View.GONE);
            popupFirstButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    updateCollectState(isSelf, tid);
                }
            });

        }
        morePopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT,
                outRect.left - DensityUtils.dip2px(this, 102),
                outRect.top - DensityUtils.dip2px(this, 17));
    }

    /**
     * Uses the position as given, without subtracting headerCount as the list item listener does.
     */
    @Override
    public void onContentClicked(int position) {
        onTopicItemClick(TopicListActivity.this, adapter, topicId, position, false);
    }

    @Override
    public void onADCancleClicked(int position) {
    }

    /**
     * Opens the reply box for a thread or a reply. The row is scrolled to position plus
     * headerCount, and the hint names the person being answered, or addresses the thread author
     * when rename is empty. The ids are stored for the send button.
     */
    @Override
    public void onTopicReplyClicked(int position, String rename, String reId, String tid,
            String beReplyPid, String beReplyParentPid) {
        listView.setSelection(position + headerCount);
        replyBox.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(rename)) {
            inputEdit.setHint("回复楼主");
        } else {
            inputEdit.setHint("回复" + rename);
        }
        inputEdit.requestFocus();
        showInput(inputEdit);
        emojiPanel.setVisibility(View.GONE);
        replyTid = tid;
        replyId = reId;
        replyName = rename;
        this.beReplyPid = beReplyPid;
        this.beReplyParentPid = beReplyParentPid;
        Logger.e(logTag, "rename = " + rename + " ,reid = " + reId + " ,tid = " + replyTid
                + " , beReplyPid = " + beReplyPid + " ,beReplyPPid = " + beReplyParentPid);
    }

    /**
     * Result 3 from any started screen resets the tab and its styles to savedTabType, sets
     * forceReload and requests that tab's first page again with flag set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3) {
            forceReload = true;
            tabType = savedTabType;
            updateTabStyles();
            requestThreadList(true, true);
        }
    }

    /**
     * Only converts 45 dp to pixels and logs it next to the argument; no view changes.
     */
    public void setCurrentAlpha(int paramInt) {
        int total = DensityUtils.dip2px(this, 45);
        Logger.e(logTag, "setCurrentAlpha totoal = " + total + ", paramInt = " + paramInt);
    }
}
