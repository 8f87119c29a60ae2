/*
 * Shows one discussion thread as a pull-to-refresh list: a header built from the thread's content,
 * followed by pages of posts. The user can also reply with text, emoji and up to nine images.
 * Every server call goes through getDataFromServer with a numeric request code. Each result comes
 * back to onDataAcquiredSuccess, which switches on that code, so a request method and its case
 * there must use the same number. Reply state (target pid, uid, the row to scroll to, selected
 * images, uploaded URLs) is set by setReplyData and the picture picker. It is read when the reply
 * is submitted and cleared only after request 3005 succeeds.
 */
package com.sylenex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sylenex.R;
import com.sylenex.adapter.AttachmentAdapter;
import com.sylenex.adapter.DataCallback;
import com.sylenex.adapter.ImageGridAdapter;
import com.sylenex.adapter.PraiseAvatarAdapter;
import com.sylenex.adapter.PostListAdapter;
import com.sylenex.model.response.ThreadDetailResponse;
import com.sylenex.model.entity.Attachment;
import com.sylenex.model.entity.CenterReply;
import com.sylenex.model.entity.PostItem;
import com.sylenex.model.entity.PraiseUser;
import com.sylenex.model.entity.ThreadContent;
import com.sylenex.model.entity.UserPic;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconClickListener;
import com.sylenex.emoji.EmojiconEditText;
import com.sylenex.emoji.EmojiconTextView;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CircleImageView;
import com.sylenex.widget.DeleteReportDialog;
import com.sylenex.widget.JuboListener;
import com.sylenex.widget.MorePopupMenu;
import com.sylenex.widget.NoneRollGridView;
import com.sylenex.widget.ShareDialog;
import com.sylenex.widget.TopicClickableSpan;
import com.sylenex.widget.pullrefresh.OnRefreshListener;
import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.framework.core.task.ListenerTask;
import com.framework.core.task.TaskExecutor;
import com.common.lib.util.DensityUtils;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.common.lib.util.ImageUtils;
import com.qiniu.android.storage.UploadManager;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ThemeDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DataCallback, EmojiconClickListener, OnRefreshListener<ListView>,
		JuboListener {

	/**
	 * Request code passed to startActivityForResult for the album. The album's result is matched
	 * by resultCode against PICTURE_CUT_MULTI, not by this value.
	 */
	private static final int PICTURE_CUT_SINGLE = 1;
	private static final int PICTURE_CUT_MULTI = 2;
	String logTag = "ThemeDetailActivity";
	/**
	 * Thread id sent with every thread-scoped request. onNewIntent can replace it.
	 */
	String threadId;
	private String replyPid;
	private String replyToPid;
	/**
	 * praiseNum keeps the header's praise count as text. Case 2014 adds one to it for display,
	 * e.g. "4" shows 5.
	 */
	private String replyToUid,praiseNum;
	private String replyContent;
	private List<String> pendingImages = null;
	/**
	 * Count of stuck posts from the thread header. It is given to the post adapter and subtracted
	 * in getAllFool to number floors.
	 */
	private int stickCount = 0;
	private String activityTopicId;
	/**
	 * Thread id currently on screen. onNewIntent compares the incoming tid to it, so the same
	 * thread is not reloaded.
	 */
	private String initialTid = null;
	private boolean fromActivities;
	private boolean fromCommunity;
	private String shareTitle;
	private String shareUrl;
	private String shareContent;
	/**
	 * addtime of the page request in flight. requestPosts returns early when the cursor equals it,
	 * so one page is not requested twice.
	 */
	private String pendingLocateId = null;
	/**
	 * Post id to scroll to after the first page loads. It is also sent as the pid parameter of
	 * every posts request.
	 */
	private String locationPid = null;
	PullToRefreshListView listView;
	private RelativeLayout loadingLayout;
	private ImageView refreshIcon;
	private Animation rotateAnim;
	private boolean noImageUpload = false;
	private String groupId, groupTitle;
	/**
	 * pageSize is both the requested page size and the threshold: a page with fewer posts marks
	 * the end of the list.
	 */
	private int pageSize = 30, imageSize;
	/**
	 * Paging cursor: the addtime of the last post bound so far. It is null for the first page.
	 */
	private String lastAddTime = null;
	String firstImageUrl;
	private String favFlag;
	private String listenFlag, authorUid;
	private DisplayImageOptions options;
	PopupWindow itemMorePopup;
	private Button popupFirstButton, popupSecondButton;
	private Context context;
	private PostListAdapter postAdapter;

	private LinearLayout replyPanel;
	LinearLayout bottomPanel;
	private LinearLayout rootLayout;
	// 评论输入框
	private EmojiconEditText replyEdit;
	// 发送按钮
	Button sendButton;
	private CheckBox emojiCheck;
	ArrayList<String> imageUrls;
	GridView picGrid;
	ImageGridAdapter picAdapter;
	ArrayList<String> selectedImages = null;
	private int pageIndex = 0;
	/**
	 * True when the reply goes to the end of the thread. False when it goes under an existing
	 * post. Case 3005 uses it to choose addLastReply or addCenterReply.
	 */
	private boolean replyToPost = true;

	/**
	 * Storage keys from splitting qiniuKey on commas. uploadBytes takes the key at the picture's
	 * index.
	 */
	private String[] uploadKeys;
	private String qiniuKey;
	private UploadManager uploader;
	JSONArray uploadedUrls;
	private TaskExecutor imageExecutor;

	/**
	 * 是否已经没有数据了
	 */
	boolean noMoreData = false;

	public Tencent tencent;

	private TextView titleText, viewCount, nickname, timeText;
	private CircleImageView avatar;
	private ImageView groupImage, listenIcon;
	private EmojiconTextView contentText;
	private NoneRollGridView praiseGrid,imageGrid;
	private LinearLayout praiseLayout, activityLayout, commentLayout, shareLayout, picContainer;
	private ImageView praiseIcon;
	private TextView praiseCount, replyCount, activityUserName, activityTitle;

	private PraiseAvatarAdapter praiseAdapter = null;

	/**
	 * These listeners are created once per activity. releaseViews sets them to null on destroy.
	 */
	private AbsListView.OnScrollListener scrollListener = new ThemeScrollListener(this);
	private AdapterView.OnItemClickListener praiseItemClick = new ThemePraiseItemClickListener(this);
	private AdapterView.OnItemClickListener imageItemClick = new ThemeImageItemClickListener(this);
	private AdapterView.OnItemClickListener picItemClick = new ThemePicItemClickListener(this);

	/**
	 * Applies one posts response. isFirst is the clearCache flag that came back with the request,
	 * so a pull refresh also rebuilds the header and the adapter. An empty first page installs an
	 * empty adapter and shows the no-data footer. An empty later page only marks the end.
	 */
	private void handleThreadDetail(ThreadDetailResponse data, boolean isFirst) {
		if (isFirst) {
			setHeadView(data);
		}
		List<PostItem> posts = data.getPostList();
		if ((posts == null) || posts.isEmpty()) {
			noMoreData = true;
			listView.showFootMsg();
			// 是否第一页的数据,如果是则显示空页面。
			if (isFirst) {
				postAdapter = new PostListAdapter(ThemeDetailActivity.this, app.getScreenWidth(this));
				listView.setAdapter(postAdapter);
				listView.showNoDataFootTv();
			}
			return;
		}
		bindPosts(posts, isFirst);
		// A short page is the last one. For example, 12 posts against a pageSize of 30 sets
		// noMoreData and shows the footer.
		if (posts.size() < pageSize) {
			noMoreData = true;
			listView.showFootMsg();
		}
	}

	/**
	 * Records the last post's addtime as the next cursor. The list must not be empty, which
	 * handleThreadDetail checks first. A first page replaces the adapter; a later page is handed
	 * to updateData on the existing adapter.
	 */
	private void bindPosts(List<PostItem> posts, boolean isFirst) {
		lastAddTime = posts.get(posts.size() - 1).getAddtime();
		if (isFirst) {
			postAdapter = new PostListAdapter(ThemeDetailActivity.this, posts, app.getScreenWidth(this), stickCount);
			listView.setAdapter(postAdapter);
			postAdapter.notifyDataSetChanged();
		} else {
			postAdapter.updateData(posts);
		}
		Logger.e(logTag, "寻址数据 ： locationPid = " + locationPid);
		// 定位帖子
		if (isFirst && !StringUtils.isEmpty(locationPid)) {
			int locationIndex = postAdapter.getLocationByPid(locationPid);
			if (locationIndex == -1) {
				locationIndex = postAdapter.getLocationByPmid(locationPid);
			}
			Logger.e(logTag, "locationIndex = " + locationIndex);
			// The offset of 2 skips rows ahead of the first post, including the thread header. If
			// neither lookup matches, the index stays -1 and the selection becomes row 1.
			listView.setSelection(locationIndex + 2);
			Logger.e(logTag, "寻址数据结果 ： locationInde + 2x = " + locationIndex + "2");
		}
	}

	/**
	 * Stores the picked paths and sizes the horizontal thumbnail strip to fit them exactly. Null
	 * or an empty list hides the strip.
	 */
	private void showPicGrid(ArrayList<String> imagePaths) {
		selectedImages = imagePaths;
		if ((imagePaths != null) && (!imagePaths.isEmpty())) {
			picGrid.setVisibility(View.VISIBLE);
			int gridSize = imagePaths.size();
			// Width is one fifth of the screen per item, plus 10px between items and 20px extra.
			// For example, on a 1080px screen with 3 images: itemWidth is 216, padding is 10*2+20
			// = 40, and total width is 3*216+40 = 688, with height 216.
			int padding = 10 * (imagePaths.size() - 1) + 20;
			int itemWidth = (int) (app.getScreenWidth(this) / 5); // 每个gridview
																	// 的实际尺寸宽度
			int allWidth = (int) (gridSize * itemWidth + padding);// 宽度
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, itemWidth);
			picGrid.setLayoutParams(params);// 设置GirdView布局参数
			picGrid.setColumnWidth(itemWidth);// 设置列宽
			picGrid.setHorizontalSpacing(10);// 列间距
			picGrid.setStretchMode(GridView.NO_STRETCH);
			picGrid.setNumColumns(gridSize);// 共有几列
			// The adapter is created on the first pick and only refreshed after that.
			if (picAdapter == null) {
				picAdapter = new ImageGridAdapter(ThemeDetailActivity.this, imagePaths, app.getScreenWidth(this));
				picGrid.setAdapter(picAdapter);
			} else {
				picAdapter.updateData(imagePaths);
			}
		} else {
			picGrid.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Starts one upload batch after the token response. It resets the batch counters and the
	 * failure flag and makes a fresh uploadedUrls array, then queues picture 0. The list passed in
	 * comes from the server and is handed to each task. The per-picture storage key comes from the
	 * uploadKeys field.
	 */
	private void startUploadImages(List<String> uploadKeys) {
		showLoadDialog(false);
		uploadFailed = false;
		uploadIndex = 0;
		uploadTotal = uploadKeys.size();
		imageExecutor = TaskExecutor.getInstance();
		uploadedUrls = new JSONArray();
		uploadImageAt(uploadKeys, 0);
	}
	int uploadTotal = 0;
	boolean uploadFailed = false;

	/**
	 * Queues an upload task for selectedImages at the given index. The index must be below its
	 * size. The task's listener gets the index, the path and the server list.
	 */
	private void uploadImageAt(final List<String> uploadKeys, final int currentHandleIndex) {
		Logger.e(logTag, "handleImg currentHandleIndex = " + currentHandleIndex);
		String path = selectedImages.get(currentHandleIndex);
		ListenerTask task = new ListenerTask();
		task.setListener(new ImageUploadCallback(ThemeDetailActivity.this, currentHandleIndex, path, uploadKeys));
		// Runs on TaskExecutor.getInstance(), which startUploadImages stores in imageExecutor, so
		// that must run first.
		imageExecutor.execute(task);
	}

	int uploadIndex = 0;

	/**
	 * Puts one picture's bytes into storage under uploadKeys[picIndex]. The result goes to a
	 * ByteUploadCallback that carries the same index.
	 */
	void uploadBytes(byte[] bs, final int picIndex, String uploadToken) {
		Logger.e(logTag, "uploadPicsBybytes 正在上传 picIndex = " + picIndex);
		// One UploadManager is created on first use and reused for the rest of the activity.
		if (uploader == null) {
			uploader = new UploadManager();
		}
		String key = uploadKeys[picIndex];
		uploader.put(bs, key, uploadToken, new ByteUploadCallback(ThemeDetailActivity.this, picIndex), null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a new tid while this activity is reused. It reloads only when the id is
		// non-empty and differs from initialTid. It shows the loading layout and hides the list
		// until request 3004 answers.
		if (intent != null) {
			threadId = intent.getStringExtra("tid");
			fromCommunity = intent.getBooleanExtra("isFromCommu", false);
			if (!StringUtils.isEmpty(threadId)) {
				if (!threadId.equals(initialTid)) {
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					initialTid = threadId;
					requestPosts(true, true);
				}
			}
		}
	}

	/**
	 * Adds the thread header as a non-selectable first row of the inner ListView. It must run
	 * before the first response, because setHeadView writes into these views. The scroll listener
	 * is attached to the same inner list.
	 */
	private void addHeaderView() {
		View headView = View.inflate(this, R.layout.item_thread_head, null);
		initHeaderViews(headView);
		ListView temp = listView.getRefreshableView();
		temp.addHeaderView(headView, null, false);
		temp.setOnScrollListener(scrollListener);
	}

	/**
	 * Makes a thumbnail square, a quarter of the screen minus 35dp. For example, 1080px at density
	 * 3 gives (1080-105)/4 = 243px. Call it after addView: a view inflated with a null parent has
	 * no layout params until it is added.
	 */
	private void setHeaderItemSize(View headView) {
		ViewGroup.LayoutParams params2 = headView.getLayoutParams();
		params2.width = (app.getScreenWidth(ThemeDetailActivity.this) - AppUtils.dip2px(ThemeDetailActivity.this, 35)) / 4;
		params2.height = params2.width;
		headView.setLayoutParams(params2);
	}

	private void initHeaderViews(View parentView) {
		activityLayout = (LinearLayout) parentView.findViewById(R.id.lay_activity);
		activityLayout.setOnClickListener(this);
		picContainer = (LinearLayout) parentView.findViewById(R.id.lay_show_pic);
		activityUserName = (TextView) parentView.findViewById(R.id.tv_user_name);
		activityTitle = (TextView) parentView.findViewById(R.id.tv_activity_topic);
		titleText = (TextView) parentView.findViewById(R.id.title);
		viewCount = (TextView) parentView.findViewById(R.id.view_count);
		avatar = (CircleImageView) parentView.findViewById(R.id.avatar);
		nickname = (TextView) parentView.findViewById(R.id.nickname);
		groupImage = (ImageView) parentView.findViewById(R.id.gimg);
		timeText = (TextView) parentView.findViewById(R.id.time);
		listenIcon = (ImageView) parentView.findViewById(R.id.listen_icon);
		contentText = (EmojiconTextView) parentView.findViewById(R.id.content);
		imageGrid = (NoneRollGridView) parentView.findViewById(R.id.imageGrid);
		praiseLayout = (LinearLayout) parentView.findViewById(R.id.lay_praise);
		praiseCount = (TextView) parentView.findViewById(R.id.praise_text);
		praiseIcon = (ImageView) parentView.findViewById(R.id.praise_icon);
		commentLayout = (LinearLayout) parentView.findViewById(R.id.lay_comment);
		replyCount = (TextView) parentView.findViewById(R.id.reply_count);
		shareLayout = (LinearLayout) parentView.findViewById(R.id.lay_share);
		praiseGrid = (NoneRollGridView) parentView.findViewById(R.id.praiseGrid);
		listenIcon.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		titleText.setOnClickListener(this);
		avatar.setOnClickListener(this);
		imageGrid.setOnItemClickListener(imageItemClick);
		praiseGrid.setOnItemClickListener(praiseItemClick);
	}

	/**
	 * Fills the header from the first posts response. It also stores the group, share text and
	 * URL, author uid, favourite and listen flags, praise count and stickCount, which later clicks
	 * and menus read.
	 */
	private void setHeadView(ThreadDetailResponse response) {
		ThreadContent threadContent = response.getThreadContent();
		Logger.e(logTag, "setHeadView atpid = " + threadContent.getAtpid());
		// 是否参与活动主题显示
		if (threadContent != null && threadContent.getThreadType().equals("activity")) {
			activityTopicId = threadContent.getAtpid();
			activityLayout.setVisibility(View.VISIBLE);
			activityLayout.setOnClickListener(this);
			picContainer.removeAllViews();
			activityTitle.setText("已参与活动：#" + response.getUserAttendActivityTopicData().getActivityName() + "#");
			activityUserName.setText(response.getThreadContent().getUnickname());
			ArrayList<UserPic> attends = response.getUserAttendActivityTopicData().getUserPicData();
			int num = attends.size();
			if (num == 0) {
				View item = View.inflate(this, R.layout.publish_theme_item, null);
				item.findViewById(R.id.label).setVisibility(View.GONE);
				ImageView icon = (ImageView) item.findViewById(R.id.icon);
				icon.setImageResource(R.drawable.publish_theme_add_icon);
				picContainer.addView(item);
				setHeaderItemSize(item);
			} else {
				for (int i = 0; i < num; i++) {
					if (i <= 3) {
						View item = View.inflate(this, R.layout.publish_theme_item, null);
						ImageView icon = (ImageView) item.findViewById(R.id.icon);
						TextView label = (TextView) item.findViewById(R.id.label);
						// The query suffix asks the image host for a 100 by 100 thumbnail, as the
						// avatar below asks for 50 by 50.
						ImageLoader.getInstance().displayImage(attends.get(i).getUrl() + "?imageView2/1/w/100/h/100",
								icon, AppUtils.getOptions());
						if (attends.get(i).getPicNum() > 1) {
							label.setVisibility(View.VISIBLE);
							label.setText(attends.get(i).getPicNum() + "张");
						}
						picContainer.addView(item);
						setHeaderItemSize(item);
						if (i != 3) {
							View sepratorView = View.inflate(this, R.layout.view_light_verticle, null);
							picContainer.addView(sepratorView);
						}
					}
				}
			}
		} else {
			activityLayout.setVisibility(View.GONE);
		}

		groupId = threadContent.getGid();
		groupTitle = threadContent.getGtitle();
		shareTitle = "来自 " + response.getThreadContent().getUnickname() + " 的" + AppUtils.getSiteName(this) + "邻里通分享内容";
		shareUrl = threadContent.getSharethreadurl();
		shareContent = threadContent.getContent();
		titleText.setText(threadContent.getGtitle());
		viewCount.setText(threadContent.getViews());
		if (!StringUtils.isEmpty(threadContent.getAvatar())) {
			ImageLoader.getInstance().displayImage(threadContent.getAvatar() + "?imageView2/1/w/50/h/50", avatar, options);
		}
		nickname.setText(threadContent.getUnickname());
		if ("1".equals(threadContent.getUexploit())) {
			nickname.setTextColor(getResources().getColor(R.color.theme_speial_color));
		} else {
			nickname.setTextColor(getResources().getColor(R.color.txt_context_color1));
		}

		if (!StringUtils.isEmpty(threadContent.getUserGroup().getGimg())) {
			ImageLoader.getInstance().displayImage(threadContent.getUserGroup().getGimg(), groupImage, options);
		}

		// addtime must be an integer string. It is parsed and passed to AppUtils.ParseDate for
		// display.
		timeText.setText(AppUtils.ParseDate(Integer.parseInt(threadContent.getAddtime())));
		String text = threadContent.getContent();

		// A tpid other than "0" appends "#title#" to the content and makes only that suffix
		// clickable. For example, content "Hi" with topic "Run" gives "Hi#Run#", and the span
		// covers 2 to 7. LinkMovementMethod is what lets the span receive taps.
		if (!"0".equals(threadContent.getTpid())) {
			String topic = "#" + threadContent.getTopic().getTitle() + "#";
			String newText = text + topic;
			contentText.setMovementMethod(LinkMovementMethod.getInstance());
			contentText.setHighlightColor(getResources().getColor(android.R.color.background_light));
			SpannableStringBuilder topicText = new SpannableStringBuilder();
			topicText.append(newText);
			TopicClickableSpan topicSpan = new TopicClickableSpan(context, threadContent.getTpid());
			WeakReference<TopicClickableSpan> weakRef = new WeakReference<TopicClickableSpan>(topicSpan);
			topicText.setSpan(weakRef.get(), text.length(), newText.length(), 0);
			WeakReference<SpannableStringBuilder> weakRef1 = new WeakReference<SpannableStringBuilder>(topicText);
			contentText.setText(weakRef1.get(), TextView.BufferType.SPANNABLE);
		} else {
			contentText.setText(text);
		}
		

		// Each attachment cell is half the screen width minus 30dp.
		imageSize = (int) (app.getScreenWidth(this) - DensityUtils.dip2px(this, 30)) / 2;

		// Collects every attachment URL into imageUrls and the first one into firstImageUrl. With
		// no attachments, the grid is hidden and both keep their earlier values.
		if (threadContent.getAttachment() != null && threadContent.getAttachment().size() > 0) {
			imageUrls = new ArrayList<String>();
			for (int i = 0; i < threadContent.getAttachment().size(); i++) {
				if (i == 0) {
					firstImageUrl = threadContent.getAttachment().get(i).getUrl();
				}
				Attachment attach = threadContent.getAttachment().get(i);
				imageUrls.add(attach.getUrl());
			}
			AttachmentAdapter adapter = new AttachmentAdapter(this, threadContent.getAttachment(), imageSize);
			imageGrid.setAdapter(adapter);
			imageGrid.setVisibility(View.VISIBLE);
		} else {
			imageGrid.setVisibility(View.GONE);
		}

		praiseNum = threadContent.getPraise();
		// praiseNum must be decimal text. A zero shows the label text instead of a count.
		if (Integer.valueOf(praiseNum) == 0) {
			praiseCount.setText("点赞");
		} else {
			praiseCount.setText("" + praiseNum);
		}

		replyCount.setText(threadContent.getReplies());
		// If the user has already praised ("1"), the praise area is made unclickable, so
		// requestPraise cannot be sent again from it.
		if ("1".equals(threadContent.getUtpraise())) {
			praiseIcon.setImageResource(R.drawable.info_praised_icon_focus);
			praiseLayout.setClickable(false);
		} else {
			praiseIcon.setImageResource(R.drawable.info_praised_icon_normal);
			praiseLayout.setClickable(true);
		}

		listenFlag = threadContent.getUlisten();
		if ("1".equals(listenFlag)) {
			listenIcon.setImageResource(R.drawable.listen_white_22px_focused);
		} else {
			listenIcon.setImageResource(R.drawable.listen_white_22px_normal);
		}
		authorUid = threadContent.getUid();
		favFlag = threadContent.getUfav();
		// A missing stickcount resets stickCount to 0, so a reloaded thread does not keep the old
		// value.
		if (!(response.getThreadContent() == null || StringUtils.isEmpty(response.getThreadContent().getStickcount()))) {
			stickCount = Integer.valueOf(response.getThreadContent().getStickcount());
		} else {
			stickCount = 0;
		}
		if ((response.getThreadPraiseList() == null) || response.getThreadPraiseList().isEmpty()) {
			praiseGrid.setVisibility(View.GONE);
		} else {
			praiseGrid.setVisibility(View.VISIBLE);
			praiseAdapter = new PraiseAvatarAdapter(this, response.getThreadPraiseList(), app.getScreenWidth(this));
			praiseGrid.setAdapter(praiseAdapter);
		}
	}

	/**
	 * Binds the activity-level views: list, loading screen, reply bar and picture strip. It routes
	 * their clicks, text changes and checkbox changes to this activity.
	 */
	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.detail_lay);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_lay);
		refreshIcon = (ImageView) findViewById(R.id.load_icon);
		refreshIcon.setOnClickListener(this);
		ImageView emojiIcon = (ImageView) findViewById(R.id.emoji_icon);
		emojiCheck = (CheckBox) findViewById(R.id.emoji_cb);
		replyEdit = (EmojiconEditText) findViewById(R.id.edit_text);
		sendButton = (Button) findViewById(R.id.btn_send);
		ImageButton imgButton = (ImageButton) findViewById(R.id.btn_picture);
		picGrid = (GridView) findViewById(R.id.real_picture_list);
		replyPanel = (LinearLayout) findViewById(R.id.panel_edit);
		bottomPanel = (LinearLayout) findViewById(R.id.panel_bottom);
		listView.setOnRefreshListener(this);
		emojiIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		imgButton.setOnClickListener(this);
		emojiCheck.setOnCheckedChangeListener(this);
		replyEdit.addTextChangedListener(this);
		replyEdit.setOnTouchListener(new ReplyTouchListener(this));
		picGrid.setOnItemClickListener(picItemClick);
	}

	/**
	 * Reads the intent extras, builds the header and starts the first page load. locationPid is
	 * read before requestPosts so the first request can ask the server for the target post.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_detail_lay);
		context = this;
		initTitleView(this, R.drawable.navi_title_back_btn, "详情", R.drawable.navi2nd_more_btn);
		getLeftImg(this).setOnClickListener(this);
		initViews();
		getRightIv(this).setOnClickListener(this);
		setCanbeFilpClose(true);
		// 是否从活动列表传递
		fromActivities = getIntent().getBooleanExtra("isFromActivities", false);
		threadId = getIntent().getStringExtra("tid");
		activityTopicId = getIntent().getStringExtra("atpid");
		fromCommunity = getIntent().getBooleanExtra("isFromCommu", false);
		initialTid = threadId;
		addHeaderView();
		locationPid = getIntent().getStringExtra("pid");
		// 主题详情的图片，缓存到磁盘
		if (options == null) {
			options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}

		ImageLoader.getInstance().clearMemoryCache();
		ImageUtils.removeAllBitmapFromCache();
		requestPosts(true, true);

	}

	/**
	 * Reads and checks the reply text. replyContent keeps it, because onClick clears the edit box
	 * right after this returns, even while images are still uploading. The send button stays
	 * disabled until request 3005 or a failed request 2006 re-enables it.
	 */
	private void sendReply() {
		replyContent = replyEdit.getText().toString();
		if (StringUtils.isEmpty(replyContent)) {
			showToast("回复不能为空");
			return;
		}
		if (replyContent.length() > 1000) {
			showToast("回复字数不可超过1000字");
			return;
		}
		sendButton.setClickable(false);
		// 先上传图片
		if ((selectedImages != null) && !selectedImages.isEmpty()) {
			uploadedUrls = new JSONArray();
			qiniuKey = AppUtils.getQiNiuKey("topic", selectedImages.size());
			uploadKeys = qiniuKey.split(",");
			showLoadMsgDialog(false, "正在上传…… 1/" + selectedImages.size());
			requestUploadToken();
		} else {
			submitReply();
		}
	}

	/**
	 * Posts the reply with the stored target and text, plus the uploaded URLs as JSON text, or
	 * null if there were none. A load dialog is shown only when a target post id is set. The
	 * noImageUpload flag passed to postReply follows the same test.
	 */
	final void submitReply() {
		if (StringUtils.isEmpty(replyToPid)) {
			noImageUpload = true;
		} else {
			showLoadDialog(false);
			noImageUpload = false;
		}
		postReply(threadId, replyToPid, replyToUid, replyContent, uploadedUrls == null ? null : uploadedUrls.toString(),
				noImageUpload);
	}

	final void requestDelete() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", threadId);
		getDataFromServer(3008, params, true, true);
	}

	/**
	 * Builds and sends the posts request (code 3004). clearCache resets the cursor, the end flag
	 * and the in-flight marker, so paging starts from the first page.
	 */
	void requestPosts(boolean isFirst, boolean clearCache) {
		if (clearCache) {
			noMoreData = false;
			lastAddTime = null;
			pendingLocateId = null;
		} else {
			// For continued paging, it skips a request whose cursor is already in flight. The
			// marker is set only when the network is up, so offline attempts are not blocked
			// later. Case 3004 clears it after a failure.
			if (!StringUtils.isEmpty(lastAddTime) && lastAddTime.equals(pendingLocateId)) {
				return;
			}
			if (NetworkUtils.isNetworkAvailable(this)) {
				pendingLocateId = lastAddTime;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", AppUtils.getUid(this));
		map.put("tid", threadId);
		map.put("pid", locationPid); // 帖子定位所需pid
		map.put("tab", "discuss");
		map.put("addtime", lastAddTime);
		map.put("pagesize", "" + pageSize);
		getDataFromServer(3004, map, isFirst, clearCache);
	}

	/**
	 * Sends the opposite of the current listen state. listenFlag is flipped only when case 2013
	 * succeeds.
	 */
	private void requestListen() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("lid", authorUid);
		params.put("tab", "1".equals(listenFlag) ? "NoListen" : "YesListen");
		getDataFromServer(2013, params, true, true);
	}

	/**
	 * Always sends a praise, never an unpraise. Case 2014 then updates the count and avatars
	 * locally.
	 */
	private void requestPraise() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", threadId);
		params.put("tuid", authorUid);
		params.put("tab", "YesPraise");
		getDataFromServer(2014, params, true, true);
	}

	private void requestFavorite(String tab) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("tid", threadId);
		params.put("tab", tab);
		params.put("ctype", "1");
		getDataFromServer(2015, params, false, true);
	}

	/**
	 * Requests an upload token for qiniuKey (code 2006). Its result starts startUploadImages.
	 */
	private void requestUploadToken() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("filekey", qiniuKey);
		getDataFromServer(2006, params, false, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the bottom panel. The soft keyboard and the other panel are always hidden.
		// Flip-to-close is off while the panel is open.
		case R.id.emoji_icon:
			hideInput(replyEdit);
			if (bottomPanel.getVisibility() == View.GONE) {
				bottomPanel.setVisibility(View.VISIBLE);
				replyPanel.setVisibility(View.GONE);
				setCanbeFilpClose(false);
			} else {
				bottomPanel.setVisibility(View.GONE);
				replyPanel.setVisibility(View.GONE);
				setCanbeFilpClose(true);
			}
			break;
		case R.id.btn_send:
			sendReply();
			// The reply panels stay open only when the text is too long. For every other outcome,
			// including an empty reply, the input is hidden and cleared.
			if (replyContent != null && replyContent.length() > 1000) {
				break;
			}
			bottomPanel.setVisibility(View.GONE);
			replyPanel.setVisibility(View.GONE);
			hideInput(replyEdit);
			replyEdit.setText(null);
			emojiCheck.setChecked(false);
			break;
		case R.id.btn_picture:
			// Passes the current selection so the album can pre-select it, capped at 9. The result
			// comes back through onActivityResult.
			Intent intent = new Intent(this, PhoneAlbumActivity.class);
			intent.putExtra("openStyle", PICTURE_CUT_MULTI);
			intent.putStringArrayListExtra("hasSelects", selectedImages);
			intent.putExtra("hasSelect", selectedImages != null ? selectedImages.size() : 0);
			intent.putExtra("maxSelect", 9);
			startActivityForResult(intent, PICTURE_CUT_SINGLE);
			break;
		// When opened from the welcome ad, there is no screen beneath, so the main screen is
		// started instead of finishing.
		case R.id.top_left_button:
			if ("adfromwelcome".equals(this.getIntent().getStringExtra("from"))) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				finish();
			}
			break;
		case R.id.top_right_button:
			showMoreMenu();
			break;
		case R.id.load_icon:
			if (rotateAnim == null) {
				rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
				rotateAnim.setInterpolator(new LinearInterpolator()); // 不停顿
			}
			refreshIcon.setImageResource(R.drawable.normal_loading);
			refreshIcon.clearAnimation();
			refreshIcon.startAnimation(rotateAnim);
			// Reloads with clearCache true, so the response rebuilds the header and list as a
			// first page.
			requestPosts(false, true);
			break;
		case R.id.title:
			Logger.e(logTag, "isFromCommu = " + fromCommunity);
			// When this screen was opened from the community screen, finishing returns to it
			// instead of stacking a new one.
			if (!fromCommunity) {
				intent = new Intent();
				intent.setClass(ThemeDetailActivity.this, CommunityActivity.class);
				intent.putExtra("gid", groupId);
				intent.putExtra("gtitle", groupTitle);
				startActivity(intent);
			} else {
				finish();
			}
			break;
		case R.id.avatar:
			if (!StringUtils.isEmpty(authorUid)) {
				Intent intent2 = new Intent(ThemeDetailActivity.this, UserDetailActivity.class);
				intent2.putExtra("uid", authorUid);
				startActivity(intent2);
			}
			break;
		case R.id.listen_icon:
			requestListen();
			break;
		case R.id.lay_praise:
			requestPraise();
			break;
		case R.id.lay_comment:
		case R.id.content:
			setReplyData(null, "楼主", null, null, true);
			break;
		case R.id.lay_share:
			doShare();
			break;
		case R.id.lay_activity:
			Logger.e(logTag, "onClick atpid = " + activityTopicId);
			if (!StringUtils.isEmpty(activityTopicId)) {
				Intent intent3 = new Intent(ThemeDetailActivity.this, ActivitiesListActivity.class);
				intent3.putExtra("atpid", activityTopicId);
				startActivity(intent3);
				if (fromActivities) {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On any touch-down where isTouchOutside reports the root layout, it hides the keyboard and
	 * both panels. The event is then always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOutside(rootLayout, event)) { // 隐藏输入法和面板
				hideSoftInput(rootLayout.getWindowToken());
				bottomPanel.setVisibility(View.GONE);
				replyPanel.setVisibility(View.GONE);
				emojiCheck.setChecked(false);
				setCanbeFilpClose(true);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Builds the three-item menu in a fixed order: favourite, share, then delete for the author or
	 * report for anyone else. onItemClick matches on these positions.
	 */
	private void showMoreMenu() {
		MorePopupMenu popupMenu = new MorePopupMenu(this, 0);
		List<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> menu = new HashMap<String, Object>();
		menu.put("title", "收藏");
		if ("1".equals(favFlag)) {
			menu.put("icon", R.drawable.do_favorite_22px);
		} else {
			menu.put("icon", R.drawable.un_favorite_22px);
		}
		menuItems.add(menu);
		HashMap<String, Object> menu2 = new HashMap<String, Object>();
		menu2.put("title", "分享");
		menu2.put("icon", R.drawable.info_share);
		menuItems.add(menu2);
		HashMap<String, Object> menu3 = new HashMap<String, Object>();
		if (AppUtils.getUid(this).equals(authorUid)) {
			menu3.put("title", "删除");
			menu3.put("icon", R.drawable.report_icon);
		} else {
			menu3.put("title", "举报");
			menu3.put("icon", R.drawable.jubao);
		}
		menuItems.add(menu3);
		popupMenu.refreshData(menuItems, 0);
		popupMenu.setItemListener(this);
		popupMenu.showAsDropDown(getRightIv(this));
	}

	/*
	 * 分享该主题
	 */
	private void doShare() {
		showLoadDialog(true);
		new ShareTask(this).execute();
	}

	/**
	 * The dialog's window attributes are changed after show(), docking it at the bottom at full
	 * screen width.
	 */
	void showShareDialog(Bitmap bitmap, String imageUrl) {
		ShareDialog dialog = new ShareDialog(this, R.style.SelectDialog, shareTitle, shareContent, shareUrl, imageUrl, bitmap,
				app.qqShareApi, app.wxShareApi);
		dialog.show();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		attributes.width = AppUtils.GetScreenWidth(this);
		dialog.getWindow().setAttributes(attributes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry data are handled. A resultCode of PICTURE_CUT_MULTI loads the
		// picked paths. Every such result is also forwarded to the Tencent SDK, whose instance is
		// created on first need.
		if (data != null) {
			switch (resultCode) {
			case PICTURE_CUT_MULTI:
				showPicGrid(data.getStringArrayListExtra("hasSelects"));
				break;
			default:
				break;
			}
			if (tencent == null)
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			Tencent.onActivityResultData(requestCode, resultCode, data, new TencentResultListener(this));
		}
	}

	/**
	 * A pull refresh reloads from the first page, as the reload icon does.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestPosts(false, true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Styles the send button as active for non-empty text and as a hint otherwise. It does not
	 * enable or disable it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!StringUtils.isEmpty(s.toString())) {
			sendButton.setBackgroundResource(R.drawable.btn_send_background_enabled);
			sendButton.setTextColor(getResources().getColor(R.color.BLUE));
		} else {
			sendButton.setBackgroundResource(R.drawable.publish_nothing_shape);
			sendButton.setTextColor(getResources().getColor(R.color.txt_gray_hint_color));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onDataAcquiredSuccess(int what, int status, String message, String data, boolean showLoadDialog) {
		switch (what) {
		case 3004:
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			// The flag passed as clearCache (the 4th argument) to getDataFromServer comes back here as showLoadDialog.
			// Status 100 with data other than "[]" is success. Status 250 shows the server message
			// and closes the screen.
			if ((status == 100) && !StringUtils.isEmpty(data) && (!"[]".equals(data))) {
				// The first or refreshed page also hides the loading screen and shows the list.
				handleThreadDetail(JSON.parseObject(data, ThreadDetailResponse.class), showLoadDialog);
				listView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				dismissLoadDialog();
			} else if (status == 250) {
				showToast(message);
				finish();
			} else {
				// 如果是第一次获取失败，则显示加载失败的提示
				if (showLoadDialog) {
					loadingLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					refreshIcon.clearAnimation();
					refreshIcon.setImageResource(R.drawable.normal_refresh);
					refreshIcon.setVisibility(View.VISIBLE);
				} else {
					// 滚动加载显示提示
					if (NetworkUtils.isNetworkAvailable(this)) {
						pendingLocateId = null;
						showToast(message);
					}
				}
			}
			break;
		case 3005:
			// Re-enables sending on any result, since sendReply disabled it.
			sendButton.setClickable(true);
			if ((status == 100) && !StringUtils.isEmpty(data) && (!"[]".equals(data))) {
				// An appended reply scrolls to the list's end, the item count plus 1. A nested
				// reply scrolls to its parent row plus 2, if the parent is found.
				if (replyToPost) {
					addLastReply(data);
					listView.setSelection(postAdapter.items.size() + 1);
				} else {
					addCenterReply(data);
					int replyPosition = postAdapter.getLocationByPid(replyPid);
					Logger.e(logTag, "locationByPid = " + replyPosition);
					if (replyPosition > -1) {
						listView.setSelection(replyPosition + 2);
					}
				}
				setCanbeFilpClose(true);
				// Clears the reply targets, images and uploaded URLs after success, so the next
				// reply starts fresh. After a failure they are kept.
				if (selectedImages != null) {
					selectedImages.clear();
				}
				if (picAdapter != null) {
					picAdapter.updateData(selectedImages);
				}
				replyToPid = null;
				replyToUid = null;
				uploadedUrls = null;
				replyPid = null;
				app.clearRubbishPic();
			} else {
				showToast(message);
			}
			dismissLoadDialog();
			break;
		case 2006:
			if ((status == 100) && !StringUtils.isEmpty(data) && (!"[]".equals(data))) {
				// The server returns the key list as a JSON string array. An empty list ends the
				// send and re-enables the button.
				List<String> uploadKeys = JSON.parseArray(data, String.class);
				if (uploadKeys != null && !uploadKeys.isEmpty()) {
					startUploadImages(uploadKeys);
				} else {
					dismissLoadDialog();
					showToast("图片上传失败，请重试！");
					sendButton.setClickable(true);

				}
			} else {
				dismissLoadDialog();
				showToast("图片上传失败，请重试！");
				sendButton.setClickable(true);
			}
			break;
		case 3008:
			if (status == 100) {
				showToast("删除成功！");
				// Result code 2 is returned to the caller before the screen closes.
				setResult(2);
				finish();
			} else {
				showToast(message);
			}
			break;
		case 2013:
			if (status == 100) {
				// Flips listenFlag and its icon locally, matching the direction requestListen
				// sent.
				if ("1".equals(listenFlag)) {
					listenFlag = "0";
					listenIcon.setImageResource(R.drawable.listen_white_22px_normal);
				} else {
					listenFlag = "1";
					listenIcon.setImageResource(R.drawable.listen_white_22px_focused);
				}
			} else {
				showToast(message);
			}
			break;
		case 2014:
			if (status == 100) {
				// Shows praiseNum plus one without changing praiseNum, then locks the praise area.
				// It adds the user's avatar to the grid, creating the grid adapter if the thread
				// had no praises.
				if (Integer.valueOf(praiseNum) == 0) {
					praiseCount.setText("1");
				} else {
					praiseCount.setText(""+(Integer.valueOf(praiseNum) + 1));
				}
				praiseIcon.setImageResource(R.drawable.info_praised_icon_focus);
				praiseLayout.setClickable(false);
				PraiseUser praiseUser = new PraiseUser();
				praiseUser.setUid(AppUtils.getUid(this));
				praiseUser.setAvatar(AppUtils.GetUserImage(this));
				if (praiseAdapter != null) {
					praiseAdapter.addMySelf(praiseUser);
				} else {
					praiseGrid.setVisibility(View.VISIBLE);
					List<PraiseUser> praiseUsers = new ArrayList<PraiseUser>();
					praiseUsers.add(praiseUser);
					praiseAdapter = new PraiseAvatarAdapter(this, praiseUsers, app.getScreenWidth(this));
					praiseGrid.setAdapter(praiseAdapter);
				}
			} else {
				dismissLoadDialog();
				showToast(message);
			}
			break;
		case 2015:
			if (status == 100) {
				// Flips favFlag locally, matching the tab chosen in onItemClick.
				if ("1".equals(favFlag)) {
					favFlag = "0";
					showToast("取消收藏！");
				} else {
					favFlag = "1";
					showToast("收藏成功！");
				}
			} else {
				showToast(message);
			}
			break;
		case 2003:
			if (status == 100) {
				showToast("举报成功！");
			} else {
				showToast("举报失败，请重试！");
			}
		default:
			break;
		}

	}

	/**
	 * Checking the box opens the reply panel in place of the keyboard. Unchecking closes both
	 * panels and brings the keyboard back.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			replyPanel.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.GONE);
			hideInput(replyEdit);
			setCanbeFilpClose(false);
		} else {
			replyPanel.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			showInput(replyEdit);
			setCanbeFilpClose(true);
		}
	}

	@Override
	public void onBackPressed() {
		// The main screen is started after the back press finishes this one, and only when it was
		// opened from the welcome ad.
		super.onBackPressed();
		if ("adfromwelcome".equals(this.getIntent().getStringExtra("from"))) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseViews();
	}
	
	
	/**
	 * Drops references to views, adapters, listeners and reply state after destruction.
	 */
	private void releaseViews() {
		listView = null;
		loadingLayout = null;
		titleText = null;
		viewCount = null;
		avatar = null;
		nickname = null;
		groupImage = null;
		timeText = null;
		listenIcon = null;
		contentText = null;
		imageGrid = null;
		praiseLayout = null;
		praiseCount = null;
		praiseIcon = null;
		commentLayout = null;
		replyCount = null;
		shareLayout = null;
		postAdapter = null;
		replyEdit = null;
		replyPanel = null;
		sendButton = null;
		picGrid = null;
		picAdapter = null;
		selectedImages = null;
		itemMorePopup = null;
		popupFirstButton = null;
		popupSecondButton = null;
		emojiCheck = null;
		uploadedUrls = null;
		pendingImages = null;
		uploadKeys = null;
		imageUrls = null;
		bottomPanel = null;
		rootLayout = null;
		praiseGrid = null;
		praiseAdapter = null;
		refreshIcon = null;
		options = null;
		context = null;
		scrollListener = null;
		praiseItemClick = null;
		imageItemClick = null;
		rotateAnim = null;
		picItemClick = null;
	}

	/**
	 * Shows the per-row menu to the left of and a little above the tapped view. The popup is built
	 * once and reused. Its two buttons get new listeners on each call, carrying that row's user,
	 * post and floor.
	 */
	public void showItemMorePop(View parent, final String commentSuid, final String commentPid,
			final String replyFloor) {
		Rect frame = new Rect();
		parent.getGlobalVisibleRect(frame);
		if (itemMorePopup == null) {
			View contentView = View.inflate(this, R.layout.more_item_popup_lay, null);
			itemMorePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			itemMorePopup.setFocusable(true);
			// A background drawable is set, which older Android versions need before outside taps
			// will dismiss a focusable PopupWindow.
			itemMorePopup.setBackgroundDrawable(new BitmapDrawable());
			itemMorePopup.setAnimationStyle(R.style.AnimationFade);
			popupFirstButton = (Button) itemMorePopup.getContentView().findViewById(R.id.more_top_btn);
			popupSecondButton = (Button) itemMorePopup.getContentView().findViewById(R.id.more_bottom_btn);
		}
		popupFirstButton.setOnClickListener(new SharePopupClickListener(this, commentSuid, replyFloor));
		popupSecondButton.setOnClickListener(new ReportPopupClickListener(this, replyFloor, commentPid));
		itemMorePopup.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, frame.left - DensityUtils.dip2px(this, 162),
				frame.top - DensityUtils.dip2px(this, 15));
	}

	/**
	 * Opens one floor's detail. The floor label skips stuck posts: position 5 with stickCount 2
	 * gives floor 4.
	 */
	public void getAllFool(String pid, int position) {
		Intent intent = new Intent(ThemeDetailActivity.this, ThemeDetailItemActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("floorNum", "第" + (position - stickCount + 1) + "楼");
		intent.putExtra("tid", threadId);
		startActivity(intent);
	}

	public void goUserDetail(String uid) {
		if (!StringUtils.isEmpty(uid)) {
			Intent intent = new Intent(ThemeDetailActivity.this, UserDetailActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	}

	/**
	 * Points the reply box at a target and opens the keyboard. The stored ids are read by
	 * submitReply and by case 3005. The emoji checkbox is shown only for replies to the thread
	 * end.
	 */
	public void setReplyData(String replyPid, String userName, String replyToPid, String replyToUid, boolean replyToPost) {
		replyEdit.setHint("回复" + userName);
		replyEdit.requestFocus();
		showInput(replyEdit);
		this.replyToPost = replyToPost;
		if (replyToPost) {
			emojiCheck.setVisibility(View.VISIBLE);
		} else {
			emojiCheck.setVisibility(View.GONE);
		}
		this.replyToPid = replyToPid;
		this.replyToUid = replyToUid;
		this.replyPid = replyPid;
	}

	/**
	 * Parses the server's reply and inserts it under the post whose id was stored as replyPid.
	 */
	private void addCenterReply(String data) {
		Logger.e(logTag, "addReplyToCenter data = " + data);
		CenterReply replyContent = JSON.parseObject(data, CenterReply.class);
		if (postAdapter != null) {
			postAdapter.addCenterItem(replyContent, replyPid);
		}
	}

	/**
	 * Appends the reply as the last item and marks the list as ended, so paging does not load it
	 * again.
	 */
	private void addLastReply(String data) {
		Logger.e(logTag, "addReplyToLast data = " + data);
		PostItem replyContent = JSON.parseObject(data, PostItem.class);
		if (postAdapter != null) {
			noMoreData = true;
			listView.showFootMsg();
			postAdapter.addLastItem(replyContent);
		}
	}

	/**
	 * Positions match showMoreMenu. Position 0 sends the opposite of the current favourite state.
	 * Position 2 asks the author to confirm a delete and opens the report dialog for others.
	 */
	@Override
	public void onItemClick(int position) {
		switch (position) {
		case 0: // 收藏
			if ("1".equals(favFlag)) {
				requestFavorite("NoFav");
			} else {
				requestFavorite("YesFav");
			}
			break;
		case 1: // 分享
			doShare();
			break;
		case 2:
			if (AppUtils.getUid(this).equals(authorUid)) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.exit_theme_alerdiog);
				TextView title = (TextView) dialog.getWindow().findViewById(R.id.my_dialog_title);
				title.setText("确定删除此内容？");
				dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new DeleteConfirmListener(this, dialog));
				dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new DeleteCancelListener(this, dialog));
			} else {
				DeleteReportDialog dialog = new DeleteReportDialog(this, R.style.SelectDialog, authorUid, null, this);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	private String shareTheme = null;

	/**
	 * Sends a report (code 2003) for this thread. The reason text goes in the pid parameter and
	 * the report type in classid.
	 */
	@Override
	public void onClickJuboBtn(String otherUid, String reason, int juboType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppUtils.getUid(this));
		params.put("siteid", "" + AppUtils.getSiteId(this));
		params.put("classid", "" + juboType);
		params.put("tid", threadId);
		params.put("pid", reason);
		params.put("suid", otherUid);
		getDataFromServer(2003, params, false, true);
	}

	/**
	 * Sends a synthetic delete key press to the edit box, so the emoji panel's backspace deletes
	 * as the keyboard's would.
	 */
	@Override
	public void onEmojiconBackspaceClicked() {
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		replyEdit.dispatchKeyEvent(event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (emojicon == null) {
			return;
		}
		replyEdit.append(emojicon.getEmoji());

	}

	/**
	 * The analytics onResume and onPause calls are paired, so each visible period is timed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
