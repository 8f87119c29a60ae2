/*
 * Shows a pull-to-refresh list of all topic threads, loaded a page at a time, with a bottom reply
 * bar and an emoji panel for replying to a thread or post. requestTopics sends a request under
 * interface code 4001 through getDataFromServer. The response comes back in onDataAcquiredSuccess,
 * which either fills the list through displayTopics and updateTopicList, marks the end of the
 * data, or swaps in an empty or error layout. The paging state (lastTimestamp,
 * lastRequestTimestamp, noMoreData) is shared by the refresh, load-more and response paths. The
 * reply fields are filled by onTopicReplyClicked, read by the send button, and then cleared by
 * resetReplyState.
 */
package com.sylenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.adapter.TopicActionListener;
import com.sylenex.adapter.TopicAdapter;
import com.sylenex.bean.response.TopicBean;
import com.sylenex.bean.entity.TopicDetail;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.pullrefresh.OnLastItemVisibleListener;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新帖广场
 */
public class NewTopicListActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener,TopicActionListener, EmojiconClickListener,OnLastItemVisibleListener,OnRefreshListener<ListView> {
	
	/** 下拉列表 */
	private PullToRefreshListView topicListView;
	/** 下拉列表item绑定的数据 */
	TopicAdapter topicAdapter;
	/** 无数据显示的layout */
	private RelativeLayout emptyLayout;
	/** 无数据显示的 */
	private ImageView emptyImage;
	/** 出错后显示的 */
	private ImageView errorImage;
	/** 重新刷新 */
	private ImageView refreshImage;
	
	/** 评论值-回帖的Id */
	private String replyPostId;
	/** 评论值-帖子的Id */
	private String replyThreadId;
	/** 评论值-发帖人 */
	private String replyAuthor;
	/**
	 * Set with the other reply fields in onTopicReplyClicked and passed to doSendReply; null
	 * before any reply is started and after resetReplyState.
	 */
	private String replyParentId;
	private String replyFloorId;
	
	/** 回复栏布局 */
	private LinearLayout replyPanel;
	/** 回复栏框布局 */
	private LinearLayout inputContainer;
	/** 表情按钮 */
	private ImageView emojiButton;
	/** 输入框 */
	private EmojiconEditText inputEdit;
	/** 发送按钮 */
	private ImageView sendButton;
	/** 表情按钮布局 */
	private LinearLayout emojiPanel;

	/** 是否没有更多数据了 */
	private boolean noMoreData = false;
	
	/**
	 * Sent as "pagesize". displayTopics treats any page shorter than this as the last one.
	 */
	private int pageSize = 20;
	/**
	 * Addtime of the last item in the most recently loaded page, sent as "timestamp" so the next
	 * page continues after it; null asks for the first page.
	 */
	private String lastTimestamp = null;
	/** 上一次请求服务器的时间戳 */
	private String lastRequestTimestamp = null;
	
	private String logTag = NewTopicListActivity.class.getSimpleName();
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * On each touch-down that shouldHideInput judges as outside the reply panel, this hides the
	 * keyboard and the panel. The touch is still passed to super, so it also reaches its target.
	 * The reply fields are kept; the next onTopicReplyClicked overwrites them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (shouldHideInput(replyPanel, event)) {
	    	    hideSoftInput(replyPanel.getWindowToken());
				// 隐藏底部评论栏
				replyPanel.setVisibility(View.GONE);
			}
		}
        return super.dispatchTouchEvent(event);
	}


	
	@Override
	public void showItemMorePop(View anchor, String tpid,boolean isTop) {
		
	}

	@Override
	public void onADCancleClicked(int position) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 is acted on and the request code is not checked, so any child
		// activity returning 4 refreshes the whole list.
		if (resultCode == 4) {
			// 刷新整个列表
			topicListView.setRefreshing();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Retry button on the error layout: switches the icon, restarts operatingAnim and requests
		// the first page again without a dialog.
		case R.id.refresh_image:
			refreshImage.setImageResource(R.mipmap.holo_blue_light_refresh);
			refreshImage.clearAnimation();
	        refreshImage.startAnimation(operatingAnim);
			requestTopics(false, true);
			break;
		case R.id.right_btn:// 发帖
			// Request code 5; onActivityResult reacts only to result code 4, whichever request
			// produced it.
			startActivityForResult(new Intent(this, PublishTopicActivity.class), 5);
			break;
			
		case R.id.message_btn_emoji:
			// 显示/隐藏 表情
			hideInput(inputEdit);
			if (emojiPanel.getVisibility() == View.GONE) {
				emojiPanel.setVisibility(View.VISIBLE);
			}  else {
				emojiPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.message_btn_send:// 发送按钮
			// Sends the current text with the reply fields captured by the last
			// onTopicReplyClicked. resetReplyState then clears those fields and the input straight
			// after the hand-off.
			doSendReply(replyThreadId, replyAuthor, replyPostId, replyParentId, replyFloorId,  inputEdit.getText().toString(), topicAdapter);
			resetReplyState();
			break;
		}
	}

	@Override
	public void onContentClicked(int position) {
		String tpid = topicAdapter.getTpid(position);
		onTopicItemClick(this, topicAdapter, tpid, position, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_topic_list);
		initTitleView(this, R.mipmap.base_back_btn_bg, "新帖广场", R.mipmap.base_right_publish_bg);
		initTitleEvents((Activity) this);
		getRightIv(this).setOnClickListener(this);
		initViews();
		
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		// The first load shows a dialog and runs as a refresh, which resets all paging state.
		requestTopics(true, true);
	}
	
	/**
	 * 处理数据获取成功的方法
	 */
	@Override
	public void onDataAcquiredSuccess(int iccId, int code, String msg,
			String dataString, boolean isRefresh) {
		// Only interface code 4001 is handled; any other code is ignored.
		switch (iccId) {
		case 4001:
			Logger.e(logTag, "data = "+ dataString);
			// Stops the pull-to-refresh spinner whatever the outcome below.
			if (topicListView.isRefreshing()) {
				topicListView.onRefreshComplete();
			}
			// Success path: code 100 and a body that is non-empty and not "[]". For example, a
			// refresh returning 20 topics replaces the adapter, while a load-more appends them.
			if (code == 100 && !StringUtils.isEmpty(dataString) &&  !"[]".equals(dataString)) {
				topicListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

				TopicBean bean = JSON.parseObject(dataString, TopicBean.class);
				List<TopicDetail> topicList = bean.getTopicThreadList();
				displayTopics(topicList, isRefresh);
			} else if (!isRefresh && code == 100 && "[]".equals(dataString)) {
				noMoreData = true;
				topicListView.showFootMsg();
			} else {
				topicListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				// A refresh with code 100 and "[]" lands here, because the branch above requires a
				// load-more. It shows the empty image. Any other refresh failure shows the error
				// image with the retry button.
				if (isRefresh) {
					if (!StringUtils.isEmpty(dataString) && "[]".equals(dataString)) {
						emptyImage.setVisibility(View.VISIBLE);
						errorImage.setVisibility(View.GONE);
						refreshImage.clearAnimation();
						refreshImage.setVisibility(View.GONE);
					} else {
						emptyImage.setVisibility(View.GONE);
						errorImage.setVisibility(View.VISIBLE);
						refreshImage.setVisibility(View.VISIBLE);
						refreshImage.clearAnimation();
						refreshImage.setImageResource(R.drawable.ic_action_refresh);
					}
				} else {
					// Failed load-more: shows a toast. lastRequestTimestamp is cleared so that the
					// next last-item-visible event can retry the same timestamp instead of being
					// skipped as a duplicate.
					if (!NetworkUtils.isNetworkAvailable(this)) {
						showToast(getString(R.string.network_not_available));
					} else {
						showToast(msg);
					}
					lastRequestTimestamp = null;
				}
			}
			break;
		}
	}
	
	@Override
	public void onEmojiconBackspaceClicked() {
		// Builds a DEL key press and dispatches it, so the edit text deletes backwards as a
		// hardware backspace would.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
		inputEdit.dispatchKeyEvent(event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (emojicon != null) {
			inputEdit.append(emojicon.getEmoji());
		}
	}

	/** 列表的最后一项可见了 */
	@Override
	public void onLastItemVisible() {
		// Once a short or empty page has set noMoreData, scrolling to the end sends no further
		// requests until a refresh clears the flag.
		if (!noMoreData) {// 如果允许加载更多
			topicListView.showFootLoading();
			requestTopics(false, false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from the first page without a dialog; requestTopics also
		// resets the paging fields.
		noMoreData = false;
		topicListView.showFootLoading();
		requestTopics(false, true);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Switches the send icon between enabled and disabled looks depending on whether the input
		// holds any text.
		if (!StringUtils.isEmpty(s.toString())) {
			sendButton.setImageResource(R.drawable.anim_btn_publish_enable);
		} else {
			sendButton.setImageResource(R.mipmap.base_price_publish_bg);
		}
	}
	
	/**
	 * 头像点击
	 */
	@Override
	public void onTopicHeadClicked(String uid) {
		topicHeadClicked(uid);
	}
	
	/**
	 * 点赞按钮点击
	 * @param isLike	true点赞， false取消点赞
	 * @param position	位置
	 */
	@Override
	public void onTopicPraiseClicked(int position,String uid,String itemTpid,boolean isLike) {
		// The praise view is updated at this position before topicPraiseClicked is called.
		updatePraiseViewByPosition(topicListView, topicAdapter, position, false, 1);
		topicPraiseClicked(uid,itemTpid, isLike);
	}

	/**
	 * 话题回复按钮点击
	 * @param position		列表位置
	 * @param author		发帖人
	 * @param threadId		贴子ID
	 * @param postId		回帖的ID
	 * @param parentId 		回复的用户id
	 * @param floorId		楼层id
	 */
	@Override
	public void onTopicReplyClicked(int position, String author, String threadId, String postId, String parentId, String floorId) {
		// 把ListView滚到指定位置
		topicListView.setSelection(position + 1);
		// 显示评论栏
		replyPanel.setVisibility(View.VISIBLE);
		// 显示软键盘
		if (StringUtils.isEmpty(author)) {
			inputEdit.setHint("回复楼主");
		} else {
			inputEdit.setHint("回复" + author);
		}
		// Focus is requested before showInput so the soft keyboard opens on this field.
		inputEdit.requestFocus();
		showInput(inputEdit);
		// 隐藏表情
		emojiPanel.setVisibility(View.GONE);
		// 帖子回复的id
		replyPostId = postId;
		replyThreadId = threadId;
		replyAuthor = author;
		replyParentId = parentId;
		replyFloorId = floorId;
	}
	
	/**
	 * 分享按钮点击
	 */
	@Override
	public void onTopicShareClicked(String tpid, String imageUrl, String content, String url, int width, int height) {
		// Passes two thirds of the width and height using integer arithmetic. For example, 300x451
		// becomes 200x300, since 2*451 = 902 and 902/3 = 300.
		topicShareClicked(tpid, imageUrl, content, url, (2*width/3),(2*height/3));
	}
	
	/**
	 * 查看更多的回复
	 * @param author 发帖人
	 * @param tpid 点击的item的uid（帖子的id）
	 */
	@Override
	public void onTopicShowMoreReplyClicked(String author, String tpid) {
		topicShowMoreReplyClicked(author, tpid);
	}
	
	@Override
	public void onTopicTypeClicked(String typeToName) {
		topicTypeClicked(typeToName);
	}
	
	
	/**
	 * When the page is non-empty, it is applied with clear as the refresh flag. A null, empty or
	 * short page sets noMoreData and shows the footer message. For example, with pageSize 20 a
	 * page of 7 items is appended and the list is marked as ended.
	 */
	private void displayTopics(List<TopicDetail> topics, boolean clear) {
		if (topics != null && !topics.isEmpty()) {
			updateTopicList(topics, clear);
			if (topics.size() < pageSize) {
				noMoreData = true;
				topicListView.showFootMsg();
			}
		} else {
			noMoreData = true;
			topicListView.showFootMsg();
		}
	}
	
	/**
	 * A refresh resets noMoreData and both timestamps, so "timestamp" is sent as null. A load-more
	 * is dropped if the same timestamp was already requested. lastRequestTimestamp is recorded
	 * only while the network is available, so a load-more attempted offline can be repeated later.
	 */
	private void requestTopics(boolean needShowDialog, boolean refresh) {
		if (refresh) {
			noMoreData = false;
			lastTimestamp = null;
			lastRequestTimestamp = null;
		} else {
			// 同一时间戳的请求已发出过，不再重复请求
			if (!StringUtils.isEmpty(lastTimestamp) && lastTimestamp.equals(lastRequestTimestamp)) {
				return;
			}
			if (NetworkUtils.isNetworkAvailable(this)) {
				lastRequestTimestamp = lastTimestamp;
			}
		}
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", AppUtils.getUid(this));
		requestParams.put("siteid", AppUtils.getSiteId(this) + "");
		requestParams.put("tab", "allthread");
		requestParams.put("timestamp", lastTimestamp);
		requestParams.put("pagesize", pageSize + "");
		
		getDataFromServer(4001, requestParams, needShowDialog, refresh);
	}

	private void updateTopicList(List<TopicDetail> list, boolean clear) {
		// Expects a non-empty list, which displayTopics checks. The last item's addtime becomes
		// the cursor for the next page.
		lastTimestamp = list.get(list.size() - 1).getAddtime();
		// A refresh builds a new adapter and sets it on the list. A load-more appends through
		// updateData, which depends on an adapter created by an earlier refresh.
		if (clear) {
			topicAdapter = new TopicAdapter(this, list, app.getScreenWidth(this), this);
			topicAdapter.setIsDismissItemMore(true);
			topicListView.setAdapter(topicAdapter);
		} else {
			topicAdapter.updateData(list);
		}
	}

	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// All of these views must be bound before requestTopics runs, because the response handler
		// and the listeners use them.
		topicListView = (PullToRefreshListView) findViewById(R.id.item_voice_topic_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_relative_content);
		emptyImage = (ImageView) findViewById(R.id.no_data_image);
		refreshImage = (ImageView) findViewById(R.id.refresh_image);
		errorImage = (ImageView) findViewById(R.id.error_image);
		refreshImage.setOnClickListener(this);
		
		replyPanel = (LinearLayout) findViewById(R.id.message_panel_reply);
		replyPanel.setVisibility(View.GONE);
		inputContainer = (LinearLayout) findViewById(R.id.ll_m_input_container);
		emojiButton = (ImageView) findViewById(R.id.message_btn_emoji);
		inputEdit = (EmojiconEditText) findViewById(R.id.message_et_reply);
		sendButton = (ImageView) findViewById(R.id.message_btn_send);
		emojiPanel = (LinearLayout) findViewById(R.id.notice_emoji_panel);
		emojiPanel.setVisibility(View.GONE);
		emojiButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		topicListView.setOnRefreshListener(this);
		topicListView.setOnLastItemVisibleListener(this);
		topicListView.setOnItemClickListener(itemClickListener);
		inputEdit.addTextChangedListener(this);
	}
	
	/**
	 * 重置回复的信息
	 */
	private void resetReplyState() {
		// Clears every reply field and the input, then hides the keyboard and the reply bar, so
		// the next send needs a new onTopicReplyClicked.
		replyPostId = null;
		replyThreadId = null;
		replyAuthor = null;
		replyParentId = null;
		replyFloorId = null;
		inputEdit.setText(null);
		hideSoftInput(replyPanel.getWindowToken());
		replyPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Created when the field is initialised, before onCreate, so initViews can attach it to the
	 * list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new TopicItemClickListener(this);

}
