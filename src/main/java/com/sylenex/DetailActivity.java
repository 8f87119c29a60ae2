/*
 * Shows one posted thread with its comment and praise lists, and lets the user reply, attach
 * pictures, add emoji, favourite, share, report or delete it. getData posts a paged request,
 * parses the JSON into status, commentArrayList and uArrayList, then signals handler, which builds
 * the adapter and popup on the first page or hides the footer loader on later pages. The addtime
 * of the last item received works as a paging cursor for each list, and the HasMoreData flags stop
 * further loads. Replies go through reply() directly, or, when pictures are attached to a reply to
 * the thread, through SendMsgService, whose result returns as a broadcast to messageReceiver. The
 * reply target kept in from, pid, fpid and rePosition must stay set until the reply result
 * arrives, because both result paths read it before go2InitialState resets it.
 */
package com.sylenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sylenex.adapter.AbstractSpinerAdapter;
import com.sylenex.adapter.DetailAdapter;
import com.sylenex.bean.Comment;
import com.sylenex.bean.Pictrue;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.choicepicture.FileTraversal;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.dialog.ReportDialog;
import com.sylenex.dialog.ShareDialog;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconGridFragment;
import com.sylenex.service.SendMsgService;
import com.sylenex.util.LocalImageLoader;
import com.common.lib.util.NetworkUtils;
import com.sylenex.util.ShareUtil;
import com.sylenex.util.SpinerPopWindow;
import com.sylenex.util.Util;
import com.sylenex.widget.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends SwipeBackActivity implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener, EmojiconGridFragment.OnEmojiconClickedListener {
	private final static int XSPEED_MIN = 200;
	private final static int XDISTANCE_MIN = 150;
	private static String TAG = "DetailActivity";
	public static int RESULT_THEME = 1000;
	public static int RESULT_REPLY = 2000;
	public static int RESULT_REPLY_REPLY = 3000;
	public static boolean isNeddUpdate = false;
	/**
	 * Built once the first page arrives, in initData; onClick ignores most buttons while it is
	 * still null.
	 */
	private DetailAdapter adapter;
	private PullToRefreshListView listView;
	private LinearLayout loading_bar;
	private AsyncHttpClient client;
	private Dialog loadingDialog;
	/**
	 * Set as a side effect of gridViewAdapter.getCount and read by getView and the grid click
	 * listener, so it is only valid after the grid has asked for its count.
	 */
	private boolean mPictureadd = true;
	private FileTraversal mFileTraversal;
	private DisplayImageOptions avataroptions;
	/**
	 * Filled from the ThreadContent object on the first page; initSpinerPopWindow and onItemClick
	 * read its user, so they must not run before that parse.
	 */
	private Status status = new Status();
	/**
	 * Shared by reference with DetailAdapter, so rows appended here show after
	 * notifyDataSetChanged without rebuilding the adapter.
	 */
	private ArrayList<Comment> commentArrayList = new ArrayList<Comment>();
	private ArrayList<User> uArrayList = new ArrayList<User>();
	private View footView;
	/**
	 * Paging cursor for the comment list: null asks for the first page, otherwise the addtime of
	 * the last comment received.
	 */
	private String plAddtime = null;
	/**
	 * Paging cursor for the praise list, kept the same way as plAddtime for uArrayList.
	 */
	private String dzAddtime = null;
	private String tid;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * True until the handler has finished a first-page load; getData uses it to decide whether to
	 * rebuild status and parse both lists.
	 */
	private boolean isfirstPage = true;
	/**
	 * Selects which list getData pages through and which HasMoreData flag the scroll listener
	 * checks.
	 */
	private int currentModel = 1;// 1:评论 2：赞
	/**
	 * Reply target kind: 1 is the thread itself, 2 a comment at rePosition, 3 a nested reply
	 * inside that comment; go2InitialState puts it back to 1.
	 */
	private int from = 1;
	private String pid;
	private String fpid;
	private com.sylenex.choicepicture.Util util;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index into commentArrayList of the comment whose nested list receives the reply for from
	 * values 2 and 3.
	 */
	private int rePosition;
	/**
	 * Set from the launching intent to jump to commentPid after the first load; a pull-down
	 * refresh clears it along with isPraise.
	 */
	private boolean isComment = false;
	private boolean isPraise = false;
	/**
	 * Cleared when a page comes back with an empty list, which stops the scroll listener from
	 * requesting more of that list.
	 */
	private boolean plHasMoreData = true;
	private boolean dzHasMoreData = true;
	private String commentPid;
	private Dialog delDialog;
	private String hintText;
	private TextView title;
	private LinearLayout back_ll;
	private LinearLayout reply_bar;
	private EditText editText;
	private RelativeLayout rl_net;
	private LinearLayout transparen_ll;
	private ImageButton right_more;
	private LinearLayout main_ll;
	private LocalImageLoader localImageLoader;
	private ImageView add_emoji_bt;
	private ImageView add_pic_bt;
	private ImageView remove_pic_bt;
	private ImageButton input_pic;
	private Button send;
	private View imageNumView;
	private View addFaceToolView;
	private GridView pictrue_bar_gridview;
	/**
	 * Runs on the main thread after getData succeeds: what 0 completes a first-page load, what 2 a
	 * later page; both end any pull refresh in progress.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				initSpinerPopWindow();
				initData();
				reply_bar.setVisibility(View.VISIBLE);
				// Row 2 is the first row the code treats as list content, used both here and as
				// the default comment position below.
				if (isPraise) {
					listView.setSelection(2);
				}
				if (isComment) {
					// Finds commentPid in the loaded comments and offsets its index by two; for
					// example a match at index 3 selects row 5, and no match keeps row 2. The loop
					// has no break, so the last matching index wins.
					int position = 2;
					for (int i = 0; i < commentArrayList.size(); i++) {
						if (commentArrayList.get(i).getCommentId().equals(commentPid)) {
							position = i + 1 + 1;
						}
					}
					listView.setSelection(position);
				}

				// Cleared only after the adapter exists, so any later getData takes the paging
				// branch and posts what 2 instead of rebuilding.
				isfirstPage = false;
			} else if (msg.what == 2) {
				footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
			}

			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}

	};
	/**
	 * Backs the attachment grid from MyApplication.pictures, appending an add tile after the
	 * chosen pictures while there are fewer than nine.
	 */
	BaseAdapter gridViewAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// With 1 to 8 pictures the count is one more than the list, e.g. 3 pictures give 4
			// cells whose last is the add tile; with 0 or 9 or more no add tile is shown.
			int number = 0;
			if ((MyApplication.pictures.size() < 9) && (MyApplication.pictures.size() != 0)) {
				number = MyApplication.pictures.size() + 1;
				mPictureadd = true;
			} else {
				number = MyApplication.pictures.size();
				mPictureadd = false;
			}

			return number;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			// The cell past the last picture is the add tile, whose cancel icon is hidden.
			if (mPictureadd && position >= MyApplication.pictures.size()) {
				view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.pictrue_bar_gridview_item, null);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						Util.GetScreenWidth(DetailActivity.this) / 5, Util.GetScreenWidth(DetailActivity.this) / 5);
				view.setLayoutParams(layoutParams);
				ImageView add_image = (ImageView) view.findViewById(R.id.imamge_content);
				add_image.setImageResource(R.drawable.add_picture);
				ImageView imamge_cancel = (ImageView) view.findViewById(R.id.imamge_cancel);
				imamge_cancel.setVisibility(View.INVISIBLE);
			} else {
				view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.pictrue_bar_gridview_item, null);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						Util.GetScreenWidth(DetailActivity.this) / 5, Util.GetScreenWidth(DetailActivity.this) / 5);
				view.setLayoutParams(layoutParams);
				final ImageView picture = (ImageView) view.findViewById(R.id.imamge_content);
				// The path is stored as the view tag so the asynchronous callback can check the
				// view still shows the same picture before setting the bitmap.
				final String localImagePath = MyApplication.pictures.get(position);
				picture.setTag(localImagePath);
				Bitmap bitmap = localImageLoader.loadImage(picture, localImagePath,
						new LocalImageLoader.ImageDownloadCallBack() {

					@Override
					public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
						// Crops to a square of side min(width, height) from the top-left corner; a
						// 400x300 bitmap becomes 300x300.
						if (imageView.getTag() != null && imageView.getTag().equals(localImagePath)) {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							if (height > width) {
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
							} else {
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
							}
							imageView.setImageBitmap(bitmap);
						}

					}
				});
				// A non-null return means LocalImageLoader already had the bitmap, so it is
				// cropped and set here the same way as in the callback.
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					if (height > width) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
					} else {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
					}
					picture.setImageBitmap(bitmap);
				}

			}
			return view;
		}
	};
	/**
	 * Receives the outcome of replies sent through SendMsgService and its upload progress,
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("reply_msg_success")) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
				// Rebuilds the new comment from the broadcast extras and appends it to the end of
				// the comment list.
				Comment mComment = new Comment();
				mComment.setCommentId(intent.getStringExtra("pid"));
				mComment.setAddTime((intent.getStringExtra("addtime")));
				// Only when every comment page has been loaded does the new comment become the
				// cursor; otherwise the cursor stays put so unseen pages still load, and isListed
				// keeps the reply from showing twice when its page arrives.
				if (!plHasMoreData) {
					plAddtime = intent.getStringExtra("addtime");
				}
				mComment.setAvatar(intent.getStringExtra("avatar"));
				mComment.setContent(intent.getStringExtra("content"));
				mComment.setUserName(intent.getStringExtra("unickname"));
				mComment.setUserId(intent.getStringExtra("uid"));
				mComment.setPictrues((ArrayList<Pictrue>) (intent.getSerializableExtra("pictures")));
				mComment.setCount(0);
				commentArrayList.add(mComment);
				status.setComments_count(status.getComments_count() + 1);
				adapter.notifyDataSetChanged();
				// The send button was made unclickable in send(); both result branches make it
				// clickable again.
				send.setClickable(true);
				go2InitialState();
			} else if (intent.getAction().equals("reply_msg_failed")) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				send.setClickable(true);
				Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals("send_image_num")) {
				String number = intent.getStringExtra("num");
				if (imageNumView != null) {
					TextView num = (TextView) imageNumView.findViewById(R.id.tipTextView);
					// The num extra is shown after the progress text that send() first set with a
					// count of 0 out of the picture total.
					num.setText("数据加载中…… " + number);
				}

			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_post);
		// Starts with an empty attachment list so pictures left from another screen are not
		// attached to a reply here.
		MyApplication.pictures.clear();
		loading_bar = (LinearLayout) findViewById(R.id.loading_bar);

		footView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		tid = getIntent().getStringExtra("tid");
		// When opened from a comment or praise notice, these flags decide the initial list mode
		// and the row to jump to after loading.
		isComment = getIntent().getBooleanExtra("isComment", false);
		isPraise = getIntent().getBooleanExtra("isPraise", false);
		if (isComment) {
			commentPid = getIntent().getStringExtra("pid");
		}
		if (isPraise) {
			currentModel = 2;
		}
		client = new AsyncHttpClient();
		avataroptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_male) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_default_male) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_default_male) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		IntentFilter filter_message = new IntentFilter();
		filter_message.addAction("reply_msg_success");
		filter_message.addAction("reply_msg_failed");
		filter_message.addAction("send_image_num");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter_message,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter_message);
		}
		initView();
		// Adds the footer only once, since the loader in it is toggled for paging.
		if (listView.getRefreshableView().getFooterViewsCount() == 0) {
			listView.getRefreshableView().addFooterView(footView);
		}
		// First load, with both cursors null and isfirstPage true.
		getData();
	}

	/**
	 * Builds the three-entry overflow menu; the entry order 0, 1, 2 is what onItemClick switches
	 * on.
	 */
	private void initSpinerPopWindow() {
		int windowPos = 0;
		mSpinerPopWindow = new SpinerPopWindow(DetailActivity.this, windowPos);
		List<HashMap<String, Object>> info = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "收藏");
		// Called again after a favourite change so the first entry shows the selected icon when
		// isFav is 1.
		if (status.getIsFav() == 1) {
			map1.put("icon", R.drawable.icon_detail_sc_selected);
		} else {
			map1.put("icon", R.drawable.icon_detail_sc);
		}
		info.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "分享");
		map2.put("icon", R.drawable.icon_detail_fx);
		info.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		// The third entry is delete for the thread's own author and report for anyone else,
		// matching the same uid test in onItemClick.
		if (Util.getUid(DetailActivity.this).equals(status.getUser().getId())) {
			map3.put("title", "删除");
			map3.put("icon", R.drawable.detai_del);
		} else {
			map3.put("title", "举报");
			map3.put("icon", R.drawable.icon_detail_jb);
		}
		info.add(map3);
		mSpinerPopWindow.refreshData(info, windowPos);
		mSpinerPopWindow.setItemListener(this);
	}

	/**
	 * The last argument tells DetailAdapter which list to show first, 2 for praise and 1 for
	 * comments.
	 */
	private void initData() {
		if (isPraise) {
			adapter = new DetailAdapter(DetailActivity.this, status, uArrayList, commentArrayList, 2);
		} else {
			adapter = new DetailAdapter(DetailActivity.this, status, uArrayList, commentArrayList, 1);
		}
		listView.setAdapter(adapter);
	}

	private void initView() {
		addFaceToolView = findViewById(R.id.add_tool);
		add_emoji_bt = (ImageView) findViewById(R.id.add_emoji_bt);
		add_emoji_bt.setOnClickListener(this);
		localImageLoader = new LocalImageLoader(this);
		rl_net = (RelativeLayout) findViewById(R.id.rl_net);
		rl_net.setOnClickListener(this);
		transparen_ll = (LinearLayout) findViewById(R.id.transparen_ll);
		// Tapping the content area while the keyboard, emoji panel or picture bar is open
		// collapses all of them back to the plain reply bar.
		transparen_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editText.hasFocus() || addFaceToolView.getVisibility() == View.VISIBLE
						|| input_pic.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					pictrue_bar_gridview.setVisibility(View.GONE);
					input_pic.setVisibility(View.GONE);
					add_pic_bt.setVisibility(View.VISIBLE);
					remove_pic_bt.setVisibility(View.GONE);
					addFaceToolView.setVisibility(View.GONE);
					DetailActivity.super.setEnable(true);
					editText.clearFocus();
				}

				// Returns false so the touch still reaches the views underneath.
				return false;
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView1);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down discards all paging state and the jump flags, so getData reloads the
				// post and the first page of both lists.
				commentArrayList.clear();
				uArrayList.clear();
				plAddtime = null;
				dzAddtime = null;
				isfirstPage = true;
				isComment = false;
				isPraise = false;
				plHasMoreData = true;
				dzHasMoreData = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-up loads the next page of the current list from its cursor.
				footView.findViewById(R.id.no_more_tv).setVisibility(View.GONE);
				getData();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Triggers when scrolling stops with the last visible row within two of the end,
				// e.g. with 30 rows once row 28 is visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= view.getCount() - 2) {
					// Skips the request when the list of the current mode has no more data.
					if (!(currentModel == 1 && !plHasMoreData) && !(currentModel == 2 && !dzHasMoreData)) {
						// The visible footer loader marks a request in flight, so a second stop
						// while it shows sends nothing; handler message 2 hides it.
						if (footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE) {
							footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
							getData();
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		add_pic_bt = (ImageView) findViewById(R.id.add_pic_bt);
		add_pic_bt.setOnClickListener(this);
		remove_pic_bt = (ImageView) findViewById(R.id.remove_pic_bt);
		remove_pic_bt.setOnClickListener(this);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		input_pic = (ImageButton) findViewById(R.id.input_pic);
		input_pic.setOnClickListener(this);
		pictrue_bar_gridview = (GridView) findViewById(R.id.pictrue_bar_gridview);
		pictrue_bar_gridview.setAdapter(gridViewAdapter);
		pictrue_bar_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the add tile opens the picture chooser with from 1; tapping a picture
				// removes it from the shared list and redraws the grid.
				if (mPictureadd && position >= MyApplication.pictures.size()) {
					if (MyApplication.pictures.size() >= 9) {
						Toast.makeText(DetailActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(DetailActivity.this, ImgsActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("from", 1);
						intent.putExtras(bundle);
						DetailActivity.this.startActivity(intent);
					}
				} else {
					MyApplication.pictures.remove(position);
					gridViewAdapter.notifyDataSetChanged();
				}
			}
		});
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		right_more = (ImageButton) findViewById(R.id.right_more);
		right_more.setOnClickListener(this);
		reply_bar = (LinearLayout) findViewById(R.id.reply_bar);
		editText = (EditText) findViewById(R.id.reply_edittext);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button background shows enabled only while there is text.
				int size = editText.getText().toString().length();
				if (size > 0) {
					send.setBackgroundResource(R.drawable.selector_reply_btn);
				} else {
					send.setBackgroundResource(R.drawable.icon_send_btn_un);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		loading_bar = (LinearLayout) findViewById(R.id.loading_bar);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus closes the keyboard; gaining it hides the emoji panel and
				// re-enables the base activity's setEnable state that the emoji button turns off.
				if (!hasFocus) {
					Util.KeyBoard(editText, "close");
				} else {
					addFaceToolView.setVisibility(View.GONE);
					DetailActivity.super.setEnable(true);
				}
			}
		});
	}

	private void go2PicModel() {
		add_pic_bt.setVisibility(View.GONE);
		remove_pic_bt.setVisibility(View.VISIBLE);
		pictrue_bar_gridview.setVisibility(View.VISIBLE);
		input_pic.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the reply bar to replying to the thread with no text, no pictures and no panel open,
	 * after a reply has gone through.
	 */
	private void go2InitialState() {
		add_pic_bt.setVisibility(View.VISIBLE);
		remove_pic_bt.setVisibility(View.GONE);
		pictrue_bar_gridview.setVisibility(View.GONE);
		input_pic.setVisibility(View.GONE);
		addFaceToolView.setVisibility(View.GONE);
		DetailActivity.super.setEnable(true);
		// Clears the reply target so the next send posts a top-level comment.
		pid = "";
		fpid = "";
		rePosition = 0;
		hintText = "请输入回复内容";
		editText.clearFocus();
		editText.getText().clear();
		editText.setHint(hintText);
		// Clears the attachments and re-sets the adapter so the grid counts again from an empty
		// list.
		if (pictrue_bar_gridview != null) {
			MyApplication.pictures.clear();
			pictrue_bar_gridview.setAdapter(gridViewAdapter);
		}
		// Only a reply to the thread adds a row at the end, so only then is the list moved down;
		// from is reset after this check reads it.
		if (from == 1) {
			listView.setSelection(listView.getBottom());
		}
		from = 1;
	}

	private void go2NoPicModel() {
		pictrue_bar_gridview.setVisibility(View.GONE);
		add_pic_bt.setVisibility(View.VISIBLE);
		remove_pic_bt.setVisibility(View.GONE);
		input_pic.setVisibility(View.GONE);
	}

	/**
	 * Re-sets the grid adapter when pictures exist so images chosen in the picture chooser appear
	 * on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pictrue_bar_gridview != null) {
			if (MyApplication.pictures.size() > 0)
				pictrue_bar_gridview.setAdapter(gridViewAdapter);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		// Until the first page has built the adapter, only the retry panel and the back button
		// respond.
		if (adapter != null || v.getId() == R.id.rl_net || v.getId() == R.id.back_ll) {
			switch (v.getId()) {

			case R.id.title:
				if (listView != null) {
					listView.getRefreshableView().setSelection(0);
				}
				break;
			
			case R.id.add_emoji_bt:
				// Opening the emoji panel closes the keyboard and picture bar and turns setEnable
				// off; tapping again closes it and turns setEnable back on.
				if (addFaceToolView.getVisibility() == View.GONE) {
					DetailActivity.super.setEnable(false);
					Util.KeyBoard(editText, "close");
					addFaceToolView.setVisibility(View.VISIBLE);
					editText.clearFocus();
					go2NoPicModel();
				} else {
					DetailActivity.super.setEnable(true);
					addFaceToolView.setVisibility(View.GONE);
				}
				break;
			case R.id.send:
				send();
				break;
			case R.id.back_ll:

				// Hides the keyboard before finishing, using the decor view's window token when
				// the decor exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				break;
			case R.id.right_more:
				if (mSpinerPopWindow != null) {
					mSpinerPopWindow.showAsDropDown(right_more);
				}
				break;
			case R.id.rl_net:
				// The retry panel only reloads when a network is available; otherwise the tap is
				// ignored and the panel stays.
				if (NetworkUtils.isNetworkAvailable(DetailActivity.this)) {
					rl_net.setVisibility(View.GONE);
					loading_bar.setVisibility(View.VISIBLE);
					getData();
				}
				break;
			case R.id.add_pic_bt:
				// Pictures can only be attached to a reply to the thread, not to a comment or
				// nested reply.
				if (from == 1) {
					addFaceToolView.setVisibility(View.GONE);
					Util.KeyBoard(editText, "close");
					editText.clearFocus();
					go2PicModel();
				} else {
					Toast.makeText(this, "仅回复楼主才能添加图片", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.remove_pic_bt:
				editText.requestFocus();
				Util.KeyBoard(editText, "open");
				go2NoPicModel();
				break;
			case R.id.input_pic:
				// Caps the attachments at nine before opening the chooser with from 3.
				if (MyApplication.pictures.size() >= 9) {
					Toast.makeText(this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				} else {
					intent = new Intent(this, ImgsActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("from", 3);
					intent.putExtras(bundle);
					Util.KeyBoard(editText, "close");
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Posts one page request for the list of currentModel, and on the first page also the thread
	 * content; the reply is parsed on the callback and finished through handler.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("tid", tid);
		// Asks for the page containing the notified comment, only while the jump flag is set.
		if (isComment) {
			params.put("pid", commentPid);
		}
		// Captured now so the parse below uses the mode the request was sent for, even if
		// currentModel changes before the response.
		final int requestModel = currentModel;
		if (currentModel == 1) {
			params.put("tab", "discuss");
			params.put("addtime", plAddtime);
		} else {
			params.put("tab", "praise");
			params.put("addtime", dzAddtime);
		}
		client.post("http://w.lifeapp.example/port.php/Group/getThreadContentPostList", params,
				new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				int code = 0;
				try {
					JSONObject response = new JSONObject(responseString);
					// Code arrives as a string; 100 means success, and any other value leaves code
					// at that value so the finally block sends no handler message.
					code = Integer.parseInt(response.getString("Code"));
					if (code == 100) {
						JSONObject dataJSONObject = response.getJSONObject("Data");
						// 帖子详情
						if (isfirstPage) {
							uArrayList.clear();
							commentArrayList.clear();
							JSONObject contentJSONObject = dataJSONObject.getJSONObject("ThreadContent");
							status.setId(contentJSONObject.getString("id"));
							status.setGid(contentJSONObject.getString("gid"));
							status.setGtitle(contentJSONObject.getString("gtitle"));
							status.setTitle(contentJSONObject.getString("title"));
							status.setText(contentJSONObject.getString("content"));
							status.setIsListener(contentJSONObject.getInt("ulisten"));
							status.setIsWeb(contentJSONObject.getInt("isweb"));
							status.setLevel_url(contentJSONObject.getJSONObject("UserGroup").getString("gimg"));
							status.setIsFav(contentJSONObject.getInt("ufav"));
							status.setIsPraise(contentJSONObject.getInt("utpraise"));
							// Fills ShareUtil's static share fields from this thread, overwriting
							// whatever the previous thread set.
							ShareUtil.APP_SHARE_URI = contentJSONObject.getString("sharethreadurl");
							ShareUtil.APP_SUMMARY = contentJSONObject.getString("content");
							ShareUtil.APP_TITLE = "来自 " + contentJSONObject.getString("unickname") + " 的"
									+ Util.getSiteName(DetailActivity.this) + "生活范分享内容";
							User user = new User();
							user.setId(contentJSONObject.getString("uid"));
							user.setProfile_image_url(contentJSONObject.getString("avatar"));
							user.setScreen_name(contentJSONObject.getString("unickname"));
							user.setUserColor(contentJSONObject.getInt("uexploit"));
							status.setUser(user);
							status.setCreated_at(contentJSONObject.getString("addtime"));
							status.setComments_count(contentJSONObject.getInt("replies"));
							status.setFavorite_count(contentJSONObject.getInt("praise"));
							status.setViews_count(contentJSONObject.getInt("views"));
							JSONArray jsonArray = contentJSONObject.getJSONArray("Attachment");
							if (jsonArray.length() > 0) {
								// The first attachment becomes the share image; with no
								// attachments the share image is set empty.
								ShareUtil.APP_ImageShow = jsonArray.getJSONObject(0).getString("url");
								ArrayList<Pictrue> pictrues = new ArrayList<Pictrue>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Pictrue pictrue = new Pictrue();
									pictrue.setUrl(jsonArray.getJSONObject(i).getString("url"));
									pictrue.setW(jsonArray.getJSONObject(i).getInt("width"));
									pictrue.setH(jsonArray.getJSONObject(i).getInt("height"));
									pictrues.add(pictrue);
								}
								status.setPictrues(pictrues);
							} else {
								ShareUtil.APP_ImageShow = "";
							}
						}

						// 点赞列表
						if (!(requestModel == 1) || isfirstPage) {
							if (dataJSONObject.has("ThreadPraiseList")) {
								JSONArray threadPraiseList = dataJSONObject.getJSONArray("ThreadPraiseList");
								if (threadPraiseList.length() > 0) {
									for (int i = 0; i < threadPraiseList.length(); i++) {
										JSONObject dataListJSONObject = threadPraiseList.getJSONObject(i);
										User user = new User();
										user.setId(dataListJSONObject.getString("uid"));
										user.setCreated_at(dataListJSONObject.getString("addtime"));
										user.setProfile_image_url(dataListJSONObject.getString("avatar"));
										user.setScreen_name(dataListJSONObject.getString("nickname"));
										user.setUserColor(dataListJSONObject.getInt("uexploit"));
										uArrayList.add(user);
										// The last row's addtime becomes the cursor for the next
										// praise page.
										if (i == threadPraiseList.length() - 1) {
											dzAddtime = dataListJSONObject.getString("addtime");
										}
									}
								} else {
									// An empty praise array ends praise paging; a missing key
									// changes nothing.
									dzHasMoreData = false;
								}
							}
						}
						// 普通评论列表
						if (!(requestModel == 2) || isfirstPage) {
							if (dataJSONObject.has("PostList")) {
								JSONArray postListJsonObject = dataJSONObject.getJSONArray("PostList");
								if (postListJsonObject.length() > 0) {
									for (int i = 0; i < postListJsonObject.length(); i++) {
										JSONObject dataListJSONObject = postListJsonObject.getJSONObject(i);
										// Skips comments already in the list, such as the user's
										// own reply that was appended before its page loaded.
										if (!isListed(dataListJSONObject.getString("pid"))) {
											commentArrayList.add(getComment(dataListJSONObject));
										}
										// The cursor comes from the last row received even when
										// that row was skipped as a duplicate, so paging still
										// moves forward.
										if (i == postListJsonObject.length() - 1) {
											plAddtime = dataListJSONObject.getString("addtime");
										}
									}
								} else {
									plHasMoreData = false;
								}
							}
						}
					} else {
						// Any other code shows the server Message, sends del_msg_success and
						// closes the screen.
						Toast.makeText(DetailActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent("del_msg_success"));
						finish();
					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Reached even after a JSON error, so if Code was 100 before the error the
					// handler still runs with whatever was filled in.
					if (code == 100) {
						if (isfirstPage) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
					loading_bar.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("devlog", "onFailure----getAnnouncement-----" + responseString);
				// Ends the pull refresh here because the handler is never messaged on failure,
				// then shows the retry panel.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				rl_net.setVisibility(View.VISIBLE);
				Toast.makeText(DetailActivity.this, "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
				loading_bar.setVisibility(View.GONE);
			}

		});
	}

	/** Whether the floor is listed already, as a reply this user posted before its page loaded. */
	private boolean isListed(String pid) {
		// A linear scan over commentArrayList, compared by comment id.
		for (Comment comment : commentArrayList) {
			if (pid.equals(comment.getCommentId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps one comment object to a Comment; throws JSONException when a required key is missing,
	 * which stops the whole page parse in getData.
	 */
	private Comment getComment(JSONObject jSONObject) throws JSONException {
		Comment comment = new Comment();
		comment.setCommentId(jSONObject.getString("pid"));
		comment.setAddTime(jSONObject.getString("addtime"));
		comment.setAvatar(jSONObject.getString("uavatar"));
		comment.setContent(jSONObject.getString("content"));
		comment.setUserName(jSONObject.getString("unickname"));
		comment.setUserId(jSONObject.getString("uid"));
		comment.setCount(jSONObject.getInt("replies"));
		comment.setLevel_url(jSONObject.getJSONObject("UserGroup").getString("gimg"));
		comment.setTid(jSONObject.getString("tid"));
		comment.setUserColor(jSONObject.getInt("uexploit"));
		JSONArray jsonArray = jSONObject.getJSONArray("Attachment");
		// Pictures are set only when the Attachment array has entries; otherwise the comment keeps
		// whatever default Comment gives it.
		if (jsonArray.length() > 0) {
			ArrayList<Pictrue> pictrues = new ArrayList<Pictrue>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Pictrue pictrue = new Pictrue();
				pictrue.setUrl(jsonArray.getJSONObject(i).getString("url"));
				pictrue.setW(jsonArray.getJSONObject(i).getInt("width"));
				pictrue.setH(jsonArray.getJSONObject(i).getInt("height"));
				pictrues.add(pictrue);
			}
			comment.setPictrues(pictrues);
		}
		// The nested reply list is always set, empty when postpost has no entries, so reply() can
		// add to it for from 2 and 3.
		ArrayList<Comment> arrayList = new ArrayList<Comment>();
		JSONArray postpostJSONArray = jSONObject.getJSONArray("postpost");
		if (postpostJSONArray.length() > 0) {
			for (int j = 0; j < postpostJSONArray.length(); j++) {
				JSONObject postpostJSONObject = postpostJSONArray.getJSONObject(j);
				Comment comment2 = new Comment();
				comment2.setCommentId(postpostJSONObject.getString("pid"));
				comment2.setUserId(postpostJSONObject.getString("uid"));
				// The reid and renickname fields name the user this nested reply answers.
				comment2.setUserId1(postpostJSONObject.getString("reid"));
				comment2.setUserName(postpostJSONObject.getString("unickname"));
				comment2.setUserName1(postpostJSONObject.getString("renickname"));
				comment2.setContent(postpostJSONObject.getString("content"));
				comment2.setAddTime(postpostJSONObject.getString("addtime"));
				arrayList.add(comment2);
			}
		}
		comment.setArrayList(arrayList);
		return comment;
	}

	/**
	 * Sends favourite on when isFav is 1 and off otherwise, updating status and the menu icon only
	 * after the server returns code 100.
	 */
	private void setFav(final int isFav) {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("ctype", "1");
		params.put("tid", tid);
		if (isFav == 1) {
			params.put("tab", "YesFav");
		} else {
			params.put("tab", "NoFav");
		}

		client.post("http://w.lifeapp.example/port.php/MemberCenter/setUserFavInsert", params,
				new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					int code = Integer.parseInt(response.getString("Code"));
					if (code == 100) {
						if (isFav == 1) {
							status.setIsFav(1);
							Toast.makeText(DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							status.setIsFav(0);
							Toast.makeText(DetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						}
						initSpinerPopWindow();
					} else {
						Toast.makeText(DetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("devlog", "onFailure----getAnnouncement-----" + responseString);
			}
		});
	}

	private void showShareDialog() {
		// The dialog is shown before its window attributes are changed, then pinned to the bottom
		// at full screen width.
		ShareDialog sd = new ShareDialog(DetailActivity.this, R.style.dialogTheme);
		sd.show();
		WindowManager.LayoutParams lp = sd.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = Util.GetScreenWidth(DetailActivity.this);
		sd.getWindow().setAttributes(lp);
	}

	@Override
	public void onItemClick(int pos) {
		switch (pos) {
		case 0:
			if (status.getIsFav() == 1) {
				setFav(0);
			} else {
				setFav(1);
			}
			break;
		case 1:
			showShareDialog();
			break;
		case 2:
			// The author gets a confirm dialog whose content view is set after show(); everyone
			// else gets the report dialog for this thread.
			if (Util.getUid(this).equals(status.getUser().getId())) {
				delDialog = new AlertDialog.Builder(this).create();
				delDialog.show();
				delDialog.getWindow().setContentView(R.layout.dialog_detail_mypost);
				((TextView) delDialog.getWindow().findViewById(R.id.tv_title)).setText("确定删除此内容？");
				delDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
					}
				});
				delDialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						detail();
					}
				});
			} else {
				ReportDialog cDialog = new ReportDialog(this, R.style.dialogTheme, status.getId(), "");
				cDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the thread; on code 100 it broadcasts del_msg_success and finishes, and the loading
	 * dialog is dismissed on every outcome.
	 */
	private void detail() {

		loadingDialog = Util.getLoadDialog(DetailActivity.this);
		loadingDialog.show();

		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("tid", tid);
		client.post("http://w.lifeapp.example/port.php/Group/setUserDeleteThread", params,
				new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					int code = Integer.parseInt(response.getString("Code"));
					if (code == 100) {
						Toast.makeText(DetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("del_msg_success");
						getApplicationContext().sendBroadcast(intent);
						finish();
					} else {
						Toast.makeText(DetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();

					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loadingDialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("devlog", "onFailure----getAnnouncement-----" + responseString);
				loadingDialog.dismiss();
				Toast.makeText(DetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void send() {
		// A reply must be non-empty and give a Util.GetStrNum count of at least 4.
		if (Util.isNull(editText.getText().toString())) {
			Toast.makeText(this, "回复不能为空", Toast.LENGTH_SHORT).show();
		} else if (Util.GetStrNum(editText.getText().toString()) < 4) {
			Toast.makeText(this, "回复长度至少需2个汉字或4个字符", Toast.LENGTH_SHORT).show();
		} else {
			// Disabled until the result arrives, through reply()'s finally or failure block or
			// through messageReceiver, so a second tap cannot send twice.
			send.setClickable(false);
			if (from == 1) {

				// A thread reply with pictures goes through SendMsgService, which reports progress
				// and the result by broadcast; every other reply is posted directly.
				if (MyApplication.pictures.size() > 0) {
					imageNumView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
					loadingDialog = new Dialog(this, R.style.loading_dialog);
					TextView num = (TextView) imageNumView.findViewById(R.id.tipTextView);
					if (MyApplication.pictures.size() > 0) {
						num.setText("数据加载中…… 0" + "/" + MyApplication.pictures.size());
					}
					loadingDialog.setContentView(imageNumView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					loadingDialog.show();
					Intent intent = new Intent(this, SendMsgService.class);
					intent.putExtra("from", 2);
					intent.putExtra("tid", tid);
					intent.putExtra("isweb", 0);
					intent.putExtra("content", editText.getText().toString());
					intent.putStringArrayListExtra("pictures", MyApplication.pictures);
					startService(intent);
				} else {
					reply();
				}
			} else {
				reply();
			}
		}
	}

	/**
	 * Posts the reply text to the target chosen in onReply; from 2 adds pid, from 3 adds pid and
	 * fpid, and from 1 adds neither.
	 */
	private void reply() {
		loadingDialog = Util.getLoadDialog(DetailActivity.this);
		loadingDialog.show();

		RequestParams params = new RequestParams();
		params.put("tid", tid);
		params.put("uid", Util.getUid(this));
		params.put("siteid", Util.getSiteId(this));
		params.put("content", editText.getText().toString());
		params.put("source", "2");
		params.put("isweb", 0);
		switch (from) {

		case 2:
			params.put("pid", pid);
			break;
		case 3:
			params.put("pid", pid);
			params.put("fpid", fpid);
			break;
		default:
			break;
		}
		client.post("http://w.lifeapp.example/port.php/Group/setPostInsert", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("xxx", "responseString-----reply---------" + responseString);

				try {
					JSONObject response = new JSONObject(responseString);
					if (Integer.parseInt(response.getString("Code")) == 100) {
						JSONObject dataJSONObject = response.getJSONObject("Data");
						// from is still the value set by onReply here, because go2InitialState,
						// which resets it, runs after this switch.
						switch (from) {
						case 1:
							Comment mComment = new Comment();
							mComment.setCommentId(dataJSONObject.getString("pid"));
							mComment.setAddTime((dataJSONObject.getString("addtime")));
							// Same cursor rule as in messageReceiver: the new comment becomes the
							// cursor only once all comment pages are loaded.
							if (!plHasMoreData) {
								plAddtime = dataJSONObject.getString("addtime");
							}
							mComment.setAvatar(dataJSONObject.getString("uavatar"));
							mComment.setContent(dataJSONObject.getString("content"));
							mComment.setUserName(dataJSONObject.getString("unickname"));
							mComment.setUserId(dataJSONObject.getString("uid"));
							mComment.setLevel_url(dataJSONObject.getJSONObject("UserGroup").getString("gimg"));
							mComment.setCount(0);
							commentArrayList.add(mComment);
							status.setComments_count(status.getComments_count() + 1);
							break;
						case 2:
							Comment comment = new Comment();
							comment.setCommentId(dataJSONObject.getString("pid"));
							// Uses optString so a missing uid gives null instead of failing the
							// parse.
							comment.setUserId(dataJSONObject.optString("uid", null));
							comment.setUserName(dataJSONObject.getString("unickname"));
							comment.setContent(dataJSONObject.getString("content"));
							comment.setAddTime(dataJSONObject.getString("addtime"));
							// Appends to the nested replies of the comment at rePosition, relying
							// on getComment having set that list.
							commentArrayList.get(rePosition).getArrayList().add(comment);
							break;
						case 3:
							Comment _comment = new Comment();
							_comment.setCommentId(dataJSONObject.getString("pid"));
							_comment.setUserId(dataJSONObject.getString("uid"));
							_comment.setUserId1(dataJSONObject.getString("reid"));
							_comment.setUserName(dataJSONObject.getString("unickname"));
							_comment.setUserName1(dataJSONObject.getString("renickname"));
							_comment.setContent(dataJSONObject.getString("content"));
							_comment.setAddTime(dataJSONObject.getString("addtime"));
							commentArrayList.get(rePosition).getArrayList().add(_comment);
							break;

						default:
							break;
						}
						adapter.notifyDataSetChanged();
						go2InitialState();
						Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();

					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on success, server error and JSON error alike, so the dialog closes and
					// send is clickable again.
					loadingDialog.dismiss();
					send.setClickable(true);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(DetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				send.setClickable(true);
			}
		});
	}

	/**
	 * Sets the reply target and focuses the input: _from 1 replies to the thread, 2 to the comment
	 * at position with _pid, 3 to a nested reply with _pid and _fpid; _replyname fills the hint.
	 */
	public void onReply(int _from, int position, String _pid, String _fpid, String _replyname) {
		from = _from;
		editText.requestFocus();
		editText.getText().clear();
		switch (from) {

		case 1:
			hintText = "回复楼主";
			input_pic.setVisibility(View.GONE);
			break;
		case 2:
			rePosition = position;
			pid = _pid;
			hintText = "回复" + _replyname;
			input_pic.setVisibility(View.GONE);
			break;
		case 3:
			rePosition = position;
			pid = _pid;
			fpid = _fpid;
			hintText = "回复" + _replyname;
			input_pic.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		editText.setHint(hintText);
		// Any chosen pictures are dropped and the picture bar is closed whenever a new target is
		// picked.
		MyApplication.pictures.clear();
		pictrue_bar_gridview.setAdapter(gridViewAdapter);
		pictrue_bar_gridview.setVisibility(View.GONE);
		add_pic_bt.setVisibility(View.VISIBLE);
		remove_pic_bt.setVisibility(View.GONE);
		Util.KeyBoard(editText, "open");

	}

	/**
	 * Lets code outside this class move the praise cursor.
	 */
	public void setDzAddtime(String _dzAddtime) {
		this.dzAddtime = _dzAddtime;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared attachments and unregisters the receiver registered in onCreate.
		MyApplication.pictures.clear();
		unregisterReceiver(messageReceiver);

	}

	/**
	 * Changes the list that getData and the scroll listener page through; the next load uses it.
	 */
	public void setCurrentModel(int _currentModel) {
		this.currentModel = _currentModel;
	}

	public int getCurrentModel() {
		return this.currentModel;
	}

	@Override
	public void onEmojiconBackspaceClicked() {
		// Builds a key-down DEL event flagged as coming from the soft keyboard, so the EditText
		// deletes as if the keyboard's backspace were pressed.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (emojicon != null) {
			// Appends the emoji at the end of the text, not at the cursor.
			editText.append(emojicon.getEmoji());
		}

	}
}
