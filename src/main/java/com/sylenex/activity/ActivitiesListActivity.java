/*
 * Shows one topic activity as a pull-to-refresh list of topics, topped by two header views: an
 * activity info panel and a bar of three tabs. onCreate builds the views and the adapter, then
 * calls loadTopics, which sends request type 8002 through the base class. The reply arrives in
 * onDataAcquiredSuccess, which parses it and passes it to fillTopicList; on a refresh,
 * fillTopicList also fills the header through setActivityInfo. Paging state is kept per tab in
 * four maps keyed by tabType: a cursor, the last cursor sent, and two flags that pick the list
 * footer. Switching tabs either reuses the list the adapter already holds or starts a fresh load.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.DensityUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.TopicActionListener;
import com.sylenex.adapter.TopicAdapter;
import com.sylenex.emoji.EmojiconTextView;
import com.sylenex.model.bean.TopicActivityDetail;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.model.response.ActivityTopicResponse;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.ShareDialog;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks, the row callbacks from TopicAdapter and pull-to-refresh; scrolling and
 * item clicks go to separate listener objects that are given this activity.
 */
public class ActivitiesListActivity extends BaseActivity implements View.OnClickListener, TopicActionListener,OnRefreshListener<ListView> {

    /**
     * The list view, adapter and popup are package-visible so the helper listener objects can
     * reach them; morePopup stays null until the first showItemMorePop call builds it.
     */
    PullToRefreshListView listView;
    TopicAdapter topicAdapter;
    PopupWindow morePopup;

    /**
     * These belong to morePopup's content view and are looked up once, when the popup is first
     * built.
     */
    private Button popupButtonFirst;
    private Button popupButtonSecond;

    /**
     * Shown in place of the list when a refresh fails; tapping refreshIcon inside it retries the
     * current tab.
     */
    private RelativeLayout errorLayout;
    private ImageView refreshIcon;

    String logTag = "ActivitiesListActivity";

    /**
     * Header panel views, filled by setActivityInfo; the panel stays hidden until the first
     * successful refresh.
     */
    private LinearLayout activityInfoLayout;
    private EmojiconTextView titleText;
    private EmojiconTextView joinCountText;
    private EmojiconTextView picCountText;
    private EmojiconTextView endTimeText;
    private ImageView coverImage;
    private EmojiconTextView briefText;
    private EmojiconTextView awardText;
    private Button detailButton;

    private final int tabCount = 4;

    /**
     * Tab bar views; updateTabStyle recolours them from tabType, and each tab's click lands in
     * onClick.
     */
    private LinearLayout newestTabContainer;
    private LinearLayout newestTab;
    private ImageView newestTabIcon;
    private EmojiconTextView newestTabText;
    private LinearLayout bestPraiseTab;
    private ImageView bestPraiseTabIcon;
    private EmojiconTextView bestPraiseTabText;
    private LinearLayout hotTab;
    private ImageView hotTabIcon;
    private EmojiconTextView hotTabText;
    private View newestTabLine;
    private View bestPraiseTabLine;
    private View hotTabLine;

    /**
     * Join controls come from the activity layout, not the inflated headers; once the activity's
     * end time has passed, setActivityInfo makes the layout unclickable.
     */
    private LinearLayout joinLayout;
    private ImageView joinArrowView;
    private TextView joinText;

    /**
     * Current tab: 1 newest, 2 bestpraise, 3 hot; it is the key for every per-tab map, and any
     * other value sends a null tab parameter and changes no styling.
     */
    int tabType = 1;
    /**
     * Sent as the page size and compared with the size of each returned list to decide which
     * footer to show.
     */
    private int pageSize = 30;
    private boolean isLoading = false;
    private SimpleDateFormat dateFormat;

    /**
     * Read from the "atpid" intent extra; it is sent with every request and handed to the publish
     * screen, and joining is refused while it is empty.
     */
    String activityId;

    /**
     * Per tab, the addtime of the last topic on the latest page, sent as the timestamp cursor for
     * the next page; a refresh sets it to null so loading restarts from the top.
     */
    private Map<Integer,String> timestampMap = new HashMap<Integer,String>();
    /**
     * Per tab, the cursor last sent by a load-more; if the current cursor equals it, that page was
     * already requested and the call is skipped; a failed load-more clears it so the same page can
     * be retried.
     */
    private Map<Integer,String> lastRequestTimestampMap = new HashMap<Integer,String>();
    /**
     * Set false when a page comes back full (size at least pageSize) and true when it is short or
     * empty; tab switches read it to choose between showFootMsg and showFootLoading.
     */
    Map<Integer,Boolean> hasMoreMap = new HashMap<Integer, Boolean>();
    /**
     * True when a refresh of that tab returned no topics; switching back to such a tab shows the
     * no-data footer without a new request.
     */
    private Map<Integer,Boolean> noDataMap = new HashMap<Integer,Boolean>();

    /**
     * Copied from the last refreshed activity detail; detailUrl feeds the detail button, and
     * title, brief and shareUrl feed showShareDialog.
     */
    private String title;
    private String brief;
    String coverImageUrl;
    private String shareUrl;
    private String detailUrl;

    /**
     * While true, tab switches ignore noDataMap; the next type 8002 response clears it and moves
     * the list to position 2, which is past the two header views.
     */
    boolean scrollToTopPending = false;

    /**
     * Both listeners get this activity so they can act on its package-visible state.
     */
    private AbsListView.OnScrollListener scrollListener = new ActivityScrollListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /**
     * Highlights the selected tab's icon, text and underline in orange and greys the other two;
     * the tab views must already be bound by initTabViews.
     */
    private void updateTabStyle(){
        switch (tabType){
            case 1:
                newestTabIcon.setImageResource(R.drawable.topic_activity_new_selected);
                newestTabText.setTextColor(getResources().getColor(R.color.common_color_orange));
                newestTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_orange));
                bestPraiseTabIcon.setImageResource(R.drawable.topic_activity_like_normal);
                bestPraiseTabText.setTextColor(getResources().getColor(R.color.common_color_stress4));
                bestPraiseTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_stress3));
                hotTabIcon.setImageResource(R.drawable.topic_activity_hot_normal);
                hotTabText.setTextColor(getResources().getColor(R.color.common_color_stress4));
                hotTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_stress3));
                break;
            case 2:
                newestTabIcon.setImageResource(R.drawable.topic_activity_new_normal);
                newestTabText.setTextColor(getResources().getColor(R.color.common_color_stress4));
                newestTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_stress3));
                bestPraiseTabIcon.setImageResource(R.drawable.topic_activity_like_selected);
                bestPraiseTabText.setTextColor(getResources().getColor(R.color.common_color_orange));
                bestPraiseTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_orange));
                hotTabIcon.setImageResource(R.drawable.topic_activity_hot_normal);
                hotTabText.setTextColor(getResources().getColor(R.color.common_color_stress4));
                hotTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_stress3));
                break;
            case 3:
                newestTabIcon.setImageResource(R.drawable.topic_activity_new_normal);
                newestTabText.setTextColor(getResources().getColor(R.color.common_color_stress4));
                newestTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_stress3));
                bestPraiseTabIcon.setImageResource(R.drawable.topic_activity_like_normal);
                bestPraiseTabText.setTextColor(getResources().getColor(R.color.common_color_stress4));
                bestPraiseTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_stress3));
                hotTabIcon.setImageResource(R.drawable.topic_activity_hot_selected);
                hotTabText.setTextColor(getResources().getColor(R.color.common_color_orange));
                hotTabLine.setBackgroundColor(getResources().getColor(R.color.common_color_orange));
                break;
        }
    }

	/**
	 * 根据 TAB 标签获取请求参数
	 */
	private String getTabParam(int tabType){
		// Maps tab 1, 2 and 3 to the server's tab names; for any other value the null default is
		// returned and goes into the request as is.
		String param = null;
		switch(tabType){
		case 1:
			param = "newest";
			break;
		case 2:
			param = "bestpraise";
			break;
		case 3:
			param = "hot";
			break;
		}
		return param;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The right title icon reloads the whole page through LoadDataTask, not through
            // loadTopics.
            case R.id.iv_right:
                refreshData();
                break;
            // Retry from the error layout: switch to the loading image, restart the shared
            // animation from the start, then refresh the current tab.
            case R.id.refresh_icon:
                refreshIcon.setImageResource(R.drawable.progress_loading1);
                refreshIcon.clearAnimation();
                refreshIcon.startAnimation(operatingAnim);
                loadTopics(false, true);
                break;
            // Acts only on a real tab change. If an earlier refresh found this tab empty, it marks
            // the adapter empty and shows the no-data footer without a request. If the adapter
            // already holds this tab's list, it shows that list and picks the footer from
            // hasMoreMap; for example, a previous page of 30 gives showFootLoading and a page of
            // 12 gives showFootMsg. On the first visit it loads with soleRequest true.
            case R.id.activities_new:
                if(tabType != 1){
                    tabType = 1;
                    updateTabStyle();
                    topicAdapter.setIsEmpty(false);
                    if (noDataMap.containsKey(tabType) && noDataMap.get(tabType) && !scrollToTopPending) {
                        topicAdapter.setIsEmpty(true);
                        listView.showNoDataFoot(R.layout.addiew_no_data_view);
                    }else {
                        if (topicAdapter != null && topicAdapter.getTopicLocThreadList() != null) {
                            topicAdapter.showViewByTpye(tabType);
                            if (noDataMap.containsKey(tabType) && noDataMap.get(tabType) && !scrollToTopPending) {
                                listView.showNoDataFoot(R.layout.addiew_no_data_view);
                            }else if (hasMoreMap.containsKey(tabType) && hasMoreMap.get(tabType)) {
                                listView.showFootMsg();
                            } else {
                                listView.showFootLoading();
                            }
                        } else {
                            loadTopics(true, true);
                        }
                    }
                }
                break;
            // Same flow for tab 2, which checks the adapter's all-thread list.
            case R.id.activities_top:
                if(tabType != 2){
                    tabType = 2;
                    updateTabStyle();
                    topicAdapter.setIsEmpty(false);
                    if (noDataMap.containsKey(tabType) && noDataMap.get(tabType) && !scrollToTopPending) {
                        topicAdapter.setIsEmpty(true);
                        listView.showNoDataFoot(R.layout.addiew_no_data_view);
                    } else {
                        if (topicAdapter != null && topicAdapter.getTopicAllThreadList() != null) {
                            topicAdapter.showViewByTpye(tabType);
                            if (noDataMap.containsKey(tabType) && noDataMap.get(tabType) && !scrollToTopPending) {
                                listView.showNoDataFoot(R.layout.addiew_no_data_view);
                            } else if (hasMoreMap.containsKey(tabType) && hasMoreMap.get(tabType)) {
                                listView.showFootMsg();
                            } else {
                                listView.showFootLoading();
                            }
                        } else {
                            loadTopics(true, true);
                        }
                    }
                }
                break;
            // Same flow for tab 3, which checks the adapter's rec-thread list.
            case R.id.activities_hot:
                if(tabType != 3){
                    tabType = 3;
                    updateTabStyle();
                    topicAdapter.setIsEmpty(false);
                    if (noDataMap.containsKey(tabType) && noDataMap.get(tabType) && !scrollToTopPending) {
                        topicAdapter.setIsEmpty(true);
                        listView.showNoDataFoot(R.layout.addiew_no_data_view);
                    } else {
                        if (topicAdapter != null && topicAdapter.getTopicRecThreadList() != null) {
                            topicAdapter.showViewByTpye(tabType);
                            if (noDataMap.containsKey(tabType) && noDataMap.get(tabType) && !scrollToTopPending) {
                                listView.showNoDataFoot(R.layout.addiew_no_data_view);
                            } else if (hasMoreMap.containsKey(tabType) && hasMoreMap.get(tabType)) {
                                listView.showFootMsg();
                            } else {
                                listView.showFootLoading();
                            }
                        } else {
                            loadTopics(true, true);
                        }
                    }
                }
                break;
            // Opens the publish screen with the activity id, the title cut to 8 characters (a
            // 10-character title becomes its first 8) and the current tab; request code 1, and
            // onActivityResult handles the reply.
            case R.id.activity_info_join_layout:
                if(StringUtils.isEmpty(activityId)){
                    showToast("未获取到当前活动名称，请刷新！");
                    return;
                }
                Intent intent = new Intent(this,PublishThemeActivity.class);
                intent.putExtra("atpid",activityId);
                if(!StringUtils.isEmpty(title)) {
                    intent.putExtra("activityname", title.length() > 8 ? title.substring(0, 8) : title);
                }
                intent.putExtra("activitytype", tabType);
                startActivityForResult(intent, 1);
                break;
            case R.id.activity_info_join_tv:
                // detailUrl is only set by setActivityInfo, so before the first successful refresh
                // this tap does nothing.
                if(!StringUtils.isEmpty(detailUrl)){
                    Intent intent1 = new Intent(this,CommonWebViewActivity.class);
                    intent1.putExtra("webUrl",detailUrl);
                    startActivity(intent1);
                }
                break;
        }
    }

    /**
     * 刷新页面数据
     */
    private void refreshData(){
        // Shows the loading dialog, then hands the reload to LoadDataTask, which gets this
        // activity.
        showLoadDialog(true);
        LoadDataTask loadDataTask = new LoadDataTask(this);
        loadDataTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(logTag, "onActivityResult");
        // Only result code 3 with data is handled, whatever the request code: the tab styling
        // switches to newest, the returned topic is added to the adapter, and the list jumps past
        // the headers.
        if (data != null) {
            switch (resultCode) {
                case 3:
                    tabType = 1;
                    updateTabStyle();
                    TopicDetail topicDetail = (TopicDetail) data.getSerializableExtra("topicDetail");
                    if (topicAdapter != null) {
                        topicAdapter.addItem(topicDetail);
                    }
                    listView.setSelection(2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDataAcquiredSuccess(int type, int status, String errorInfo, String dataStr, boolean isRefresh) {
        // Only request type 8002 is handled; the pull-to-refresh indicator is stopped first,
        // whatever the outcome.
        switch (type) {
            case 8002:
                if(listView.isRefreshing()){
                    listView.onRefreshComplete();
                }
                // Success needs status 100 plus a body that is neither empty nor "[]"; the body is
                // parsed with fastjson into ActivityTopicResponse.
                if(status == 100 && !StringUtils.isEmpty(dataStr) && !"[]".equals(dataStr)){
                    Logger.e(logTag, "data = " + dataStr);
                    errorLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    ActivityTopicResponse topicResp = JSON.parseObject(dataStr, ActivityTopicResponse.class);
                    fillTopicList(topicResp, isRefresh);
                }else{
                    // A failed refresh swaps the list for the error layout and stops the retry
                    // animation. A failed load-more shows either the no-network text or the
                    // server's error, then clears the last sent cursor so the same page can be
                    // asked for again.
                    if (isRefresh) {
                        listView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        refreshIcon.clearAnimation();
                        refreshIcon.setImageResource(R.drawable.nonet);
                    }else{
                        if(!NetworkUtils.isNetworkAvailable(this)){
                            showToast(getString(R.string.error_no_net));
                        }else{
                            showToast(errorInfo);
                        }
                        lastRequestTimestampMap.put(tabType, null);
                    }
                }
                // A pending scroll-to-top is used up by any 8002 response, whether it succeeded or
                // failed.
                if(scrollToTopPending){
                    scrollToTopPending = false;
                    listView.setSelection(2);
                }
                break;
        }
    }

    /**
     * Builds the adapter's list from a parsed reply; only a refresh replaces the header data.
     * Footer choice with pageSize 30: 30 or more topics set hasMoreMap false and show the loading
     * footer, 1 to 29 set it true and show the message footer, and none or null show the no-data
     * footer.
     */
    private void fillTopicList(ActivityTopicResponse topicResp, boolean isRefresh){
        TopicActivityDetail activityDetail = null;
        if(isRefresh){
            activityDetail = topicResp.getActivityTopicData();
            setActivityInfo(activityDetail);
        }
        List<TopicDetail> topicList = topicResp.getActivityTopicThreadList();
        if (topicList != null && topicList.size() >= pageSize) {
            Logger.e(logTag, "setView ...showFootLoading");
            hasMoreMap.put(tabType, false);
            listView.showFootLoading();
        }else {
            hasMoreMap.put(tabType, true);
            if (topicList != null && !topicList.isEmpty()) {
                Logger.e(logTag, "setView ...showFootMsg");
                listView.showFootMsg();
            } else {
                Logger.e(logTag, "setView ...showNoDataFoot");
                listView.showNoDataFoot(R.layout.addiew_no_data_view);
            }
        }
        // The last topic's addtime becomes the next cursor. An empty page leaves the old cursor,
        // and since it still equals the last sent one, further load-mores for that tab are
        // skipped.
        if (topicList != null && !topicList.isEmpty()) {
            TopicDetail topiclast = topicList.get(topicList.size() - 1);
            timestampMap.put(tabType, topiclast.getAddtime());
        }
        // A refresh always hands its list and the tab's empty flag to the adapter; a load-more
        // passes only non-empty pages, and always with the empty flag false.
        if(isRefresh){
            if (topicList != null && !topicList.isEmpty()) {
                noDataMap.put(tabType, false);
            }else{
                hasMoreMap.put(tabType, true);
                noDataMap.put(tabType, true);
            }
            topicAdapter.updateData(topicList, noDataMap.get(tabType), isRefresh, tabType);
        }else if(topicList != null && !topicList.isEmpty() ){
            topicAdapter.updateData(topicList, false, isRefresh, tabType);
        }
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * Expects a non-null detail and fills the header from it; coverImageUrl is reset and set again
     * only when a cover is actually loaded.
     */
    private void setActivityInfo(TopicActivityDetail topicActivityDetail){
        // Lower bound for the thumbnail width requested from the image server.
        int minWidth = 300;
        activityInfoLayout.setVisibility(View.VISIBLE);
        title = topicActivityDetail.getTitle();
        brief = topicActivityDetail.getBrief();
        shareUrl = topicActivityDetail.getTopicActivityShareUrl();
        detailUrl = topicActivityDetail.getTopicActivityDetailsUrl();
        coverImageUrl = null;
        titleText.setText(topicActivityDetail.getTitle());
        joinCountText.setText("已有" + topicActivityDetail.getMannum() + "人参加");
        picCountText.setText("共" + topicActivityDetail.getPicnum() + "张照片");
        // The end time is a string of epoch seconds, turned into milliseconds with long
        // arithmetic; for example 86400 becomes 86,400,000 ms. Once that time has passed, joining
        // is disabled and the text reads ended. A missing end time keeps joining open; a
        // non-numeric one makes parseLong throw.
        String endTimestamp = topicActivityDetail.getEndTime();
        if(!StringUtils.isEmpty(endTimestamp)){
            long endTime = Long.parseLong(endTimestamp);
            Date endDate = new Date(1000 * endTime);
            endTimeText.setText(dateFormat.format(endDate) + "结束");
            if(System.currentTimeMillis() > 1000 * endTime){
                joinLayout.setClickable(false);
                joinArrowView.setVisibility(View.GONE);
                joinText.setText("已结束");
                joinText.setTextColor(getResources().getColor(R.color.common_color_stress1));
            }else{
                joinLayout.setClickable(true);
                joinArrowView.setVisibility(View.VISIBLE);
                joinText.setText("立即参与");
                joinText.setTextColor(getResources().getColor(R.color.common_color_orange));
            }
        }else{
            joinLayout.setClickable(true);
            joinArrowView.setVisibility(View.VISIBLE);
            joinText.setText("立即参与");
            joinText.setTextColor(getResources().getColor(R.color.common_color_orange));
        }

        // The cover is shown only when the image URL is present and both the width and height
        // strings parse to positive values. Worked case on a 1080 px screen with an 800x400 image:
        // the view is 1060 wide and 400*1060/800 = 530 high, and the requested thumbnail is
        // max(300, 720) = 720 wide and 720*400/800 = 360 high.
        if(!StringUtils.isEmpty(topicActivityDetail.getImages())){
            coverImage.setVisibility(View.VISIBLE);
            String wStr = topicActivityDetail.getWidth();
            String hStr = topicActivityDetail.getHeight();
            int w = 0;
            int h = 0;
            if(!StringUtils.isEmpty(wStr)){
                w = Integer.parseInt(wStr);
            }
            if(!StringUtils.isEmpty(hStr)){
                h = Integer.parseInt(hStr);
            }
            if(w <= 0 || h <= 0){
                coverImage.setVisibility(View.GONE);
            }else{
                coverImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                params.width = app.getScreenWidth(this) - 20;
                params.height = h * params.width / w;
                coverImage.setLayoutParams(params);
                if(2*app.getScreenWidth(this) / 3 >= minWidth){
                    minWidth = 2*app.getScreenWidth(this) / 3;
                }
                int minHeigth = minWidth * h / w;

                // A placeholder is set first so an old cover isn't left showing while the new one
                // loads.
                coverImage.setImageResource(R.drawable.bg);
                coverImageUrl = topicActivityDetail.getImages();

                // request a server-side scaled thumbnail of the cover image
                ImageLoader.getInstance().displayImage(topicActivityDetail.getImages()
                        + "?imageView2/1/w/" + minWidth + "/h/" + minHeigth, coverImage,
                        AppUtils.getOptions());
            }
        }else{
            coverImage.setVisibility(View.GONE);
        }

        // The brief and award rows collapse when their text is empty.
        if(!StringUtils.isEmpty(topicActivityDetail.getBrief())){
            briefText.setVisibility(View.VISIBLE);
            briefText.setText(topicActivityDetail.getBrief());
        }else{
            briefText.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(topicActivityDetail.getAward_brief())){
            awardText.setVisibility(View.VISIBLE);
            awardText.setText(topicActivityDetail.getAward_brief());
        }else{
            awardText.setVisibility(View.GONE);
        }

        // The detail button only gets its listener here, so it ignores taps until the first
        // successful refresh.
        detailButton.setOnClickListener(this);
    }

    @Override
    public void onTopicPraiseClicked(int position, String pid, String tid, boolean isCollect) {
        // Updates the row's praise display at once, then sends the praise through the base class.
        updatePraiseViewByPosition(listView, topicAdapter, position, true, 3);
        topicPraiseClicked(pid, tid, isCollect);
    }

    @Override
    public void onTopicTypeClicked(String type) {
        topicTypeClicked(type);
    }

    @Override
    public void onTopicReplyClicked(int parentPosition, String type, String pid, String tid, String tuid, String tusername) {
        // A reply tap opens the topic's detail: type "1" opens the web detail screen, any other
        // type the native one; an empty tid does nothing.
        if(!StringUtils.isEmpty(tid)){
            Intent intent = new Intent();
            intent.putExtra("tid", tid);
            if("1".equals(type)) {
                intent.setClass(this, ThemeDetailWebActivity.class);
            }else {
                intent.setClass(this, ThemeDetailActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onTopicShowMoreReplyClicked(String pid, String tid) {
        topicShowMoreReplyClicked(pid, tid);
    }

    @Override
    public void showItemMorePop(View parentView, String pid, boolean isCollect) {
        // The popup is placed from the anchor's on-screen rectangle, 102 dp to the left and 17 dp
        // above its top-left corner.
        Rect frame = new Rect();
        parentView.getGlobalVisibleRect(frame);
        if(morePopup == null){
            View morePopLayout = View.inflate(this, R.layout.common_popup_window, null);
            morePopup = new PopupWindow(morePopLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.setFocusable(true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setAnimationStyle(R.style.PopupShadeAnimation);
            popupButtonFirst = (Button) morePopup.getContentView().findViewById(R.id.ps_first);
            popupButtonSecond = (Button) morePopup.getContentView().findViewById(R.id.ps_second);
        }
        // Only one of the two buttons is shown, chosen by isCollect, and its listener is replaced
        // on every call so it acts on the current pid.
        if(isCollect){
            popupButtonSecond.setVisibility(View.VISIBLE);
            popupButtonFirst.setVisibility(View.GONE);
            popupButtonSecond.setOnClickListener(new PopupSecondClickListener(this, isCollect, pid));
        }else{
            popupButtonFirst.setVisibility(View.VISIBLE);
            popupButtonSecond.setVisibility(View.GONE);
            popupButtonFirst.setOnClickListener(new PopupFirstClickListener(this, isCollect, pid));
        }
        morePopup.showAtLocation(parentView, Gravity.TOP|Gravity.LEFT, frame.left
				-DensityUtils.dip2px(this, 102), frame.top - DensityUtils.dip2px(this, 17));
    }

    @Override
    public void onTopicHeadClicked(String uid) {
        topicHeadClicked(uid);
    }

    @Override
    public void onTopicShareClicked(String title, String brief, String shareUrl, String imgUrl, int w, int h) {
        // Passes the share image size scaled to two thirds with integer division; for example
        // 900x600 becomes 600x400.
        topicShareClicked(title, brief, shareUrl, imgUrl, 2 * w / 3, 2 * h / 3);
    }

    @Override
    public void onADCancleClicked(int adIndex) {

    }

    @Override
    public void onContentClicked(int position) {
        // Opens the tapped topic, passing the activity id and the activities flag.
        onTopicItemClick(this, topicAdapter, activityId, position, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the list and join views come first, then the headers (which bind the tab
        // views that updateTabStyle needs), then the adapter, then the date format that
        // setActivityInfo uses, and the first load comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);

        initTitleView(this, R.drawable.nav_back, "活动专题", R.drawable.icon_add_topic);
        registerActivity((Activity) this);

        getRightIv(this).setOnClickListener(this);

        initMainViews();
        addHeaderViews();
        updateTabStyle();

        // Frees cached bitmaps from the image loader before this image-heavy list is built.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();

        // Must be read before the first loadTopics call, which sends it.
        activityId = getIntent().getStringExtra("atpid");

        initAdapter();
        dateFormat = new SimpleDateFormat("MM-dd");
        loadTopics(false,true);
    }

    /**
     * Binds the info panel views inside the inflated header and hides the panel until data
     * arrives.
     */
    private void initActivityInfoViews(View view){
        activityInfoLayout = (LinearLayout)view.findViewById(R.id.activity_info_container);
        activityInfoLayout.setVisibility(View.GONE);
        titleText = (EmojiconTextView)view.findViewById(R.id.activity_info_title_tv);
        joinCountText = (EmojiconTextView)view.findViewById(R.id.activity_info_count_tv);
        picCountText = (EmojiconTextView)view.findViewById(R.id.activity_info_pic_count_tv);
        endTimeText = (EmojiconTextView)view.findViewById(R.id.activity_info_end_time_tv);
        coverImage = (ImageView)view.findViewById(R.id.activity_info_img_iv);
        briefText = (EmojiconTextView)view.findViewById(R.id.activity_info_brief_tv);
        awardText = (EmojiconTextView)view.findViewById(R.id.activity_info_award_tv);
        detailButton = (Button)view.findViewById(R.id.activity_info_join_tv);
    }

    /**
     * Binds each tab's container, icon, text and underline and sends all three tab clicks to
     * onClick.
     */
    private void initTabViews(View view){
        newestTabContainer = (LinearLayout)view.findViewById(R.id.activities_tab_container);
        newestTab = (LinearLayout)view.findViewById(R.id.activities_new);
        newestTabIcon = (ImageView)view.findViewById(R.id.activities_new_icon);
        newestTabText = (EmojiconTextView)view.findViewById(R.id.activities_tv_newest);
        newestTabLine = view.findViewById(R.id.activities_turn_line1);
        newestTab.setOnClickListener(this);
        bestPraiseTab = (LinearLayout)view.findViewById(R.id.activities_top);
        bestPraiseTabIcon = (ImageView)view.findViewById(R.id.activities_top_icon);
        bestPraiseTabText = (EmojiconTextView)view.findViewById(R.id.activities_tv_top);
        bestPraiseTabLine = view.findViewById(R.id.activities_turn_line2);
        bestPraiseTab.setOnClickListener(this);
        hotTab = (LinearLayout)view.findViewById(R.id.activities_hot);
        hotTabIcon = (ImageView)view.findViewById(R.id.activities_hot_icon);
        hotTabText = (EmojiconTextView)view.findViewById(R.id.activities_hot_letter);
        hotTabLine = view.findViewById(R.id.activities_turn_line3);
        hotTab.setOnClickListener(this);
    }

    private void initAdapter(){
        // The adapter gets the screen width and is put in activities mode; the first-loading
        // footer stays until the first response replaces it.
        topicAdapter = new TopicAdapter(this, app.getScreenWidth(this), this);
        topicAdapter.setIsActivities(true);
        listView.setAdapter(topicAdapter);
        listView.showFootFirstLoading();
    }

    private void initMainViews(){
        // The list gets its refresh, item-click and scroll listeners here; the join controls and
        // error views come from the activity layout itself.
        listView = (PullToRefreshListView)findViewById(R.id.topic_listview);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(itemClickListener);
        joinLayout = (LinearLayout)findViewById(R.id.activity_info_join_layout);
        joinLayout.setOnClickListener(this);
        joinArrowView = (ImageView)findViewById(R.id.activity_info_arrow_iv);
        joinText = (TextView)findViewById(R.id.activity_info_join_text_tv);
        errorLayout = (RelativeLayout)findViewById(R.id.error_layout);
        refreshIcon = (ImageView)findViewById(R.id.refresh_icon);
        refreshIcon.setOnClickListener(this);
        listView.setOnScrollListener(scrollListener);
    }

    private void addHeaderViews(){
        // Both headers are added as non-selectable rows, info above tabs, so they scroll with the
        // list and can't be picked as items.
        View activityInfoView = View.inflate(this, R.layout.topic_activity_header_layout, null);
        View tabView = View.inflate(this, R.layout.topic_activity_tag_layout, null);
        initActivityInfoViews(activityInfoView);
        initTabViews(tabView);
        ((ListView)listView.getRefreshableView()).addHeaderView(activityInfoView, null, false);
        ((ListView)listView.getRefreshableView()).addHeaderView(tabView, null, false);
    }

    void loadTopics(boolean soleRequest, boolean isRefresh){
        // Builds the request for the current tab. On a refresh both cursors are cleared, so the
        // timestamp is sent as null. On a load-more, a non-empty cursor equal to the last one sent
        // means that page is already in flight or done; for example, a second scroll with cursor T
        // returns here until a response moves the cursor or a failure clears it. The last sent
        // cursor is recorded only when the network is available, so offline tries do not block a
        // later one.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", AppUtils.getUid(this));
        map.put("atpid", activityId);
        map.put("tab", getTabParam(tabType));
        map.put("pagesize","" + pageSize);
        map.put("siteid", ""+AppUtils.getSiteId(this));
        if (isRefresh) {
            timestampMap.put(tabType, null);
            lastRequestTimestampMap.put(tabType, null);
        } else {
            // skip a page that was already requested with the same timestamp
            if (timestampMap.containsKey(tabType) && lastRequestTimestampMap.containsKey(tabType)
                    && !StringUtils.isEmpty(timestampMap.get(tabType))
                    && timestampMap.get(tabType).equals(lastRequestTimestampMap.get(tabType))) {
                return;
            } else if(NetworkUtils.isNetworkAvailable(this)) {
                lastRequestTimestampMap.put(tabType, timestampMap.get(tabType));
            }
        }
        map.put("timestamp", timestampMap.get(tabType));
        getDataFromServer(8002, map, soleRequest, isRefresh);
    }

    /**
     * Updates a topic's collect state in the adapter; it does nothing before initAdapter has run.
     */
    void updateCollectView(boolean isCollect, String pid) {
        if (topicAdapter != null) {
            topicAdapter.changeItemCollectView(isCollect, pid);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadTopics(false, true);
    }

    private void showShareDialog(Bitmap logo, String imgUrl){
        // Builds the share sheet from the header's title, brief and share URL; its window is moved
        // to the bottom at full screen width after show().
        ShareDialog shareDialog = new ShareDialog(this, R.style.Translucent_NoTitle,
                title, brief, shareUrl, imgUrl, logo, app.SINA_APPKEY, app.QQ_APPKEY);
        shareDialog.show();
        WindowManager.LayoutParams layoutParams = shareDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = AppUtils.GetScreenWidth(this);
        shareDialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report each visit to Umeng analytics as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
