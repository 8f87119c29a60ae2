/*
 * Shows one discussion thread in a WebView that renders a local HTML asset, filling it with JSON
 * fetched from the server and appending replies as the user pages down or posts. Loading starts in
 * initView. When the asset finishes, onPageFinished posts message 3, which runs getData. getData's
 * response fills status, mainData and commentArrayList, then posts message 0 (first page: build
 * the menu and call generateThemeHTML) or message 2 (append replies). The page calls back through
 * WebAppInterface for praise, follow, reply and image taps. onReply sets from, fpid and pid, which
 * send and reply then read. A reply with pictures goes through SendMsgService, whose result comes
 * back as broadcasts; MyApplication.pictures is shared with the picker and the grid adapter.
 */
package com.sylenex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.adapter.AbstractSpinerAdapter;
import com.sylenex.bean.Comment;
import com.sylenex.bean.Pictrue;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.choicepicture.FileTraversal;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.dialog.ReportDialog;
import com.sylenex.dialog.ShareDialog;
import com.sylenex.service.SendMsgService;
import com.sylenex.util.LocalImageLoader;
import com.common.lib.util.NetworkUtils;
import com.sylenex.util.ShareUtil;
import com.sylenex.util.SpinerPopWindow;
import com.sylenex.util.Util;
import com.sylenex.widget.MyWebView;
import com.sylenex.widget.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题详情页
 */
public class DetailWebViewActivity extends SwipeBackActivity implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {
	/**
	 * Request code passed with every file chooser intent; onActivityResult does not compare it, so
	 * any non-null result data reloads the page.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private MyWebView webView;
	private LinearLayout back_ll;
	private LinearLayout transparen_ll;
	private ImageButton right_more;
	private EditText editText;
	private ProgressBar loading_bar;
	/**
	 * Thread id from the "tid" extra; every request in this class sends it.
	 */
	private String tid;
	/**
	 * Parent reply id, set by onReply for from 2 and 3 and cleared to "" by go2InitialState.
	 */
	private String fpid;
	/**
	 * Child reply id, set by onReply and sent only when from is 3.
	 */
	private String pid;
	private com.sylenex.choicepicture.Util util;
	private String hintText;
	private LocalImageLoader localImageLoader;
	private AsyncHttpClient client;
	private TextView title;
	private ImageView remove_pic_bt;
	private ImageView add_pic_bt;
	private Button send;
	private GridView pictrue_bar_gridview;
	private ImageButton input_pic;
	private RelativeLayout rl_net;

	// 数据对象
	private Status status = new Status();
	/**
	 * JSON text handed to the page: the whole Data object on the first page, only the PostList
	 * array on later pages. It stays null until the first successful response, and onClick ignores
	 * most taps while it is null.
	 */
	private String mainData;
	private FileTraversal mFileTraversal;
	/**
	 * Replies parsed from every page plus those confirmed by the send service; cleared on a
	 * first-page load and on reload.
	 */
	private ArrayList<Comment> commentArrayList = new ArrayList<Comment>();
	/**
	 * Paging cursor sent as "addtime": the addtime of the last post of the latest page, or null to
	 * ask for the first page. For example, after a page of 20 posts it holds the 20th post's
	 * addtime.
	 */
	private String plAddtime = null;
	private static String TAG = "DetailWebViewActivity";

	private View webview_listview_footer;
	private View imageNumView;

	/**
	 * True until message 0 has been handled; getData reads it to decide whether to rebuild status
	 * or only append replies.
	 */
	private boolean isfirstPage = true;
	private String mFirst_url = "";
	private String mCurrent_url = "";
	private boolean mShow = false;
	private SpinerPopWindow mSpinerPopWindow;

	private int t = 0;

	private Dialog loadingDialog;

	public static int RESULT_THEME = 1000;
	public static int RESULT_REPLY = 2000;
	public static int RESULT_REPLY_REPLY = 3000;
	public static boolean isNeddUpdate = false;
	/**
	 * Also chooses the request parameters in reply() and which page function receives the new
	 * reply; only 1 allows pictures.
	 */
	private int from = 1; // 1表示主题帖回复 2表示一级回复 3表示二级回复

	/**
	 * Recomputed by the grid adapter's getCount each time; true means the last grid cell is the
	 * add tile.
	 */
	private boolean mPictureadd = true;// 加号是否添加过

	/**
	 * Set by every openFileChooser overload; each call replaces the previous callback.
	 */
	private ValueCallback<Uri> mUploadMessage_old;
	private ValueCallback<Uri[]> mUploadMessage;

	/**
	 * Last URL passed through shouldOverrideUrlLoading.
	 */
	private String url;

	/**
	 * 是否为消息进入
	 */
	private boolean isComment = false;

	/**
	 * 消息所在评论的pid，请求数据时一并提交
	 */
	private String commentPid;

	/**
	 * 0：生成主题页面 2：追加回复列表 3：加载数据
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 builds the menu before rendering because initSpinerPopWindow reads
			// status.getIsFav, which the first-page parse has just set. isfirstPage is cleared
			// afterwards so later responses are appended.
			if (msg.what == 0) {
				initSpinerPopWindow();
				initData();
				isfirstPage = false;
			} else if (msg.what == 2) {
				// When this message is sent, mainData holds only the new PostList array.
				webView.loadUrl("javascript:appendReplyArrayHTML(" + toJsStringLiteral(mainData) +
						")");
			} else if (msg.what == 3) {
				// Fetches the next page on the main thread; the sender can be a JavaScript
				// callback or onPageFinished.
				getData();
			}
		}

	};

	/**
	 * 注册发送回复成功和失败的广播接收器
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// These three actions are the ones registered in onCreate, so the action is one of
			// them.
			if (intent.getAction().equals("reply_msg_success")) {
				if (loadingDialog != null) {
					// The dialog was created in send() when pictures were attached.
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();

				// Rebuilds the posted reply from the service's extras; its sub-reply count starts
				// at 0.
				Comment mComment = new Comment();
				mComment.setCommentId(intent.getStringExtra("pid"));
				mComment.setAddTime(intent.getStringExtra("addtime"));
				mComment.setAvatar(intent.getStringExtra("avatar"));
				mComment.setContent(intent.getStringExtra("content"));
				mComment.setUserName(intent.getStringExtra("unickname"));
				mComment.setUserId(intent.getStringExtra("uid"));
				mComment.setPictrues((ArrayList<Pictrue>)intent.getSerializableExtra("pictures"));
				mComment.setCount(0);
				commentArrayList.add(mComment);
				// The service supplies the reply's JSON as "data", which is quoted into a JS
				// string literal before being embedded.
				webView.loadUrl("javascript:appendReplyHTML(" + toJsStringLiteral(intent.getStringExtra("data")) + ")");

				// Clears the input, reply ids and shared pictures so the next reply starts as a
				// plain thread reply.
				go2InitialState();
				// send() disabled the button when the upload started; success and failure both
				// re-enable it.
				send.setClickable(true);
			} else if (intent.getAction().equals("reply_msg_failed")) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				send.setClickable(true);
				Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals("send_image_num")) {
				// The service reports upload progress; send() first sets the text to "0/N" for N
				// pictures.
				String number = intent.getStringExtra("num");
				if (imageNumView != null) {
					TextView textView = (TextView) imageNumView.findViewById(R
							.id.tipTextView);
					textView.setText("数据加载中…… " + number);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_post);
		tid = getIntent().getStringExtra("tid");

		// 判断是否为消息详情页
		isComment = getIntent().getBooleanExtra("isComment", false);
		// When opened from a message, the pid of the target comment is kept and sent with every
		// getData request.
		if (isComment) {
			commentPid = getIntent().getStringExtra("pid");
		}

		client = new AsyncHttpClient();
		localImageLoader = new LocalImageLoader(this);
		/**
		 * 注册并响应发送回复成功和失败广播
		 **/
		IntentFilter filter_message = new IntentFilter();
		filter_message.addAction("reply_msg_success");
		filter_message.addAction("reply_msg_failed");
		filter_message.addAction("send_image_num");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter_message,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter_message);
		}

		// initView ends by loading the HTML asset, and the first data request follows from its
		// onPageFinished.
		initView();
	}

	/**
	 * 初始化弹出菜单
	 */

	private void initSpinerPopWindow() {
		// A new window is built on each call. It runs after the first page and after every
		// favourite change, so the first entry's icon matches status.getIsFav.
		mSpinerPopWindow = new SpinerPopWindow(this, 0);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,
				Object>>();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("title", "收藏");
		// isFav 1 means favourited; any other value shows the plain icon.
		if (status.getIsFav() == 1) {
			hashMap.put("icon", R.drawable.icon_detail_sc_selected);
		} else {
			hashMap.put("icon", R.drawable.icon_detail_sc);
		}
		list.add(hashMap);
		HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
		hashMap1.put("title", "分享");
		hashMap1.put("icon", R.drawable.icon_detail_fx);
		list.add(hashMap1);
		HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
		hashMap2.put("title", "举报");
		hashMap2.put("icon", R.drawable.icon_detail_jb);
		list.add(hashMap2);
		//放菜单数据，默认选择第0个选项
		mSpinerPopWindow.refreshData(list, 0);
		//设置选项监听事件
		mSpinerPopWindow.setItemListener(this);
	}

	private void initData() {
		// The page parses this string to render the thread body and first replies.
		webView.loadUrl("javascript:generateThemeHTML(" + toJsStringLiteral(mainData) + ")");
	}

	/**
	 * 将文本转换为可嵌入javascript: URL的JS字符串字面量
	 */
	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		webview_listview_footer = findViewById(R.id.webview_listview_footer);
		rl_net = (RelativeLayout) findViewById(R.id.rl_net);
		rl_net.setOnClickListener(this);
		transparen_ll = (LinearLayout) findViewById(R.id.transparen_ll);
		// Tapping the overlay hides the keyboard and the picture panel. It returns false so the
		// touch still reaches the views below.
		transparen_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only while the input is focused or the picture panel is open.
				if (editText.hasFocus() || input_pic.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					//隐藏输入法，保存布局
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					pictrue_bar_gridview.setVisibility(View.GONE);
					input_pic.setVisibility(View.GONE);
					add_pic_bt.setVisibility(View.VISIBLE);
					remove_pic_bt.setVisibility(View.GONE);
				}
				return false;
			}
		});
		webView = (MyWebView) findViewById(R.id.webview);
		// 支持缩放
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A 20 MB cap: 1024 * 1024 * 20 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setUserAgentString(webSettings.getUserAgentString() +
				"/ wft/android/client");
		// Required both for the javascript: URLs used throughout and for the androidjs interface.
		webSettings.setJavaScriptEnabled(true);
		webView.setOnCustomScroolChangeListener(new MyWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				DetailWebViewActivity.this.t = t;
			}
		});
		webView.setOnCustomScroolChangeListener(new MyWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Near the bottom, the footer is shown and the next page requested. A visible
				// footer means a request is already pending, which prevents duplicates; getData
				// hides it again on failure and in finally.
				if (!webView.canScrollVertically(1) && webview_listview_footer.getVisibility() != View.VISIBLE) {
					webview_listview_footer.setVisibility(View.VISIBLE);
					getData();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished load in this WebView, including pages reached through links,
				// triggers a data request.
				handler.sendEmptyMessage(3);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String _url) {
				// Clicked links are loaded in place with an extra SHFCLIENT header; returning true
				// tells the WebView the load has been handled.
				Map<String, String> map = new HashMap<String, String>();
				map.put("SHFCLIENT", "Android");
				view.loadUrl(_url, map);
				url = _url;
				mCurrent_url = _url;
				return true;
			}

		});
		webView.setLongClickable(false);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				// Image-only chooser; the callback is kept so a chosen file could be handed back
				// later.
				mUploadMessage_old = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				DetailWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage_old = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// This overload accepts any MIME type, unlike the other two.
				i.setType("*/*");
				DetailWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage_old = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				DetailWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}
		});
		// Exposes WebAppInterface to page scripts as androidjs; only its @JavascriptInterface
		// methods are callable.
		webView.addJavascriptInterface(new WebAppInterface(), "androidjs");
		// Loading the bundled page is what starts the data flow described above.
		webView.loadUrl("file:///android_asset/themewebresource/detail.html");

		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		right_more = (ImageButton) findViewById(R.id.right_more);
		right_more.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		add_pic_bt = (ImageView) findViewById(R.id.add_pic_bt);
		add_pic_bt.setOnClickListener(this);
		remove_pic_bt = (ImageView) findViewById(R.id.remove_pic_bt);
		remove_pic_bt.setOnClickListener(this);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		input_pic = (ImageButton) findViewById(R.id.input_pic);
		input_pic.setOnClickListener(this);

		//底部图片gridview
		pictrue_bar_gridview = (GridView) findViewById(R.id.pictrue_bar_gridview);
		pictrue_bar_gridview.setAdapter(gridViewAdapter);
		pictrue_bar_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the add tile is shown it sits after the last picture. For example, with 3
				// pictures the count is 4 and position 3 opens the picker. Any other position
				// removes that picture.
				if (mPictureadd && position >= MyApplication.pictures.size()) {
					if (MyApplication.pictures.size() >= 9) {
						Toast.makeText(DetailWebViewActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(DetailWebViewActivity.this, ImgsActivity.class);
						Bundle bundle = new Bundle();
						// The picker receives from 1 here and from 3 from the input_pic button.
						intent.putExtra("from", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					// Removing from the shared list and notifying redraws the grid, and getCount
					// recomputes whether the add tile appears.
					MyApplication.pictures.remove(position);
					gridViewAdapter.notifyDataSetChanged();
				}
			}
		});
		editText = (EditText) findViewById(R.id.reply_edittext);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

				// Only switches the send button's look; send() does its own emptiness check.
				int length = editText.getText().toString().length();
				if (length > 0) {
					//设置回复按钮点击状态
					send.setBackgroundResource(R.drawable.selector_reply_btn);
				} else {
					//设置回复按钮未点击状态
					send.setBackgroundResource(R.drawable.icon_send_btn_un);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Losing focus closes the keyboard; gaining it makes sure the send button is
				// visible.
				if (!hasFocus) {
					Util.KeyBoard(editText, "close");

				} else {

					send.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * view点击监听
	 */
	@Override
	public void onClick(View view) {
		// Until the first page has been parsed, only retry and back respond.
		if (mainData == null && view.getId() != R.id.rl_net && view.getId() != R.id.back_ll) {
			return;
		}
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.send://回复
				send();
				break;

			case R.id.back_ll://返回
				// Hides the keyboard using the decor view's window token before finishing, so it
				// does not stay open over the previous screen.
				View v = getWindow().peekDecorView();
				if (v != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				finish();
				break;
			case R.id.right_more://更多选项
				if (mSpinerPopWindow != null) {
					mSpinerPopWindow.showAsDropDown(right_more);
				}
				break;
			case R.id.rl_net://刷新
				// With no network the tap does nothing and the retry view stays visible.
				if (NetworkUtils.isNetworkAvailable(this)) {
					rl_net.setVisibility(View.GONE);
					loading_bar.setVisibility(View.VISIBLE);
					getData();
				}
				break;
			case R.id.add_pic_bt:
				// Pictures are allowed only when replying to the thread itself; floor replies show
				// a toast instead.
				if (from == 1) {
					Util.KeyBoard(editText, "close");
					go2PicModel();
				} else {
					Toast.makeText(this, "仅回复楼主才能添加图片", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.remove_pic_bt:
				go2NoPicModel();
				break;
			case R.id.input_pic:
				if (MyApplication.pictures.size() >= 9) {
					Toast.makeText(this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				} else {
					// Same nine-picture limit as the grid's add tile, checked against the shared
					// list.
					Intent imgintent = new Intent(this, ImgsActivity.class);
					Bundle bundle = new Bundle();
					imgintent.putExtra("from", 3);
					imgintent.putExtras(bundle);
					Util.KeyBoard(editText, "close");
					startActivity(imgintent);

				}
				break;
		}
	}

	/**
	 * js和java交互
	 */
	public class WebAppInterface {

		/**
		 * 交互跳转到群
		 */
		@JavascriptInterface
		public void clickGroupAction() {
			// Opens the thread's group using the gid and gtitle parsed from the first page.
			Intent intent = new Intent();
			intent.setClass(DetailWebViewActivity.this, GroupActivity.class);
			intent.putExtra("cId", status.getGid());
			intent.putExtra("cTitle", status.getGtitle());
			startActivity(intent);
		}

		/**
		 * 交互关注
		 */
		@JavascriptInterface
		public void clickFocusAction(String followState) {
			// Requests the opposite of the current follow state; status is updated only after the
			// server confirms.
			if (status.getIsListener() == 1) {
				setListener(status.getUser().getId(), 0);
			} else {
				setListener(status.getUser().getId(), 1);
			}

		}


		/**
		 * img跳转到大图，常规图片点击事件
		 */
		@JavascriptInterface
		public void clickImageAction(String src) {
			// Looks up the tapped src among the thread's attachments. If found, the gallery gets
			// all of them and starts at that index; for example, with [a, b, c] a tap on b opens
			// at index 1. Otherwise the gallery shows only src.
			int index = -1;
			ArrayList<Pictrue> pictrues = status.getPictrues();
			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0; i < pictrues.size(); i++) {
				if (pictrues.get(i).getUrl().equals(src)) {
					index = i;
				}
				images.add(pictrues.get(i).getUrl());
			}
			Intent intent = new Intent(DetailWebViewActivity.this, PhotoGalleryActivity.class);
			if (index == -1) {
				images.clear();
				images.add(src);
				intent.putExtra("index", 0);
				intent.putStringArrayListExtra("images", images);
			} else {
				intent.putExtra("index", index);
				intent.putStringArrayListExtra("images", images);
			}
			startActivity(intent);
		}

		/**
		 * 交互跳转主页
		 */
		@JavascriptInterface
		public void clickHeadImgAction(String this_uid) {
			// Tapping one's own avatar does nothing; other users open their profile page.
			if (!this_uid.equals(Util.getUid(DetailWebViewActivity.this))) {
				Intent intent = new Intent(DetailWebViewActivity.this, MyInfoActivity.class);
				intent.putExtra("uid", this_uid);
				startActivity(intent);
			}
		}

		/**
		 * 点击赞
		 */
		@JavascriptInterface
		public void clickPraiseAction(String praiseState) {
			// Posted to the main thread because setPraise shows a dialog, and interface calls do
			// not arrive on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (status.getIsPraise() == 1) {
						setPraise(0);
					} else {
						setPraise(1);
					}
				}
			});
		}

		/**
		 * 点击回复主体
		 */
		@JavascriptInterface
		public void clickReplyThemeAction() {
			// Thread reply: from 1 with no parent or child id.
			onReply(1, 0, "", "", "");
		}

		/**
		 * 点击分享
		 */
		@JavascriptInterface
		public void clickShareAction() {
			showShareDialog();
		}

		/**
		 * 点击回复
		 */
		@JavascriptInterface
		public void clickReplyFloorAction(String parentID, String childID) {
			// A childID of "0" means a reply to a first-level floor (from 2); otherwise it is a
			// second-level reply carrying both ids (from 3).
			if (childID.equals("0")) {
				onReply(2, 0, parentID, "", "");
			} else {
				onReply(3, 0, parentID, childID, "");
			}
		}

		/**
		 * 点击查看更多回复
		 */
		@JavascriptInterface
		public void clickBrowseMoreReplyAction(String parentId, String floorNum) {
			// Posted so the activity is started from the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(DetailWebViewActivity.this, DetailItemWebActivity.class);
					intent.putExtra("pid", parentId);
					intent.putExtra("tid", status.getId());
					intent.putExtra("floorNum", floorNum);
					startActivity(intent);
				}
			});
		}

		/**
		 * 点击加载更多
		 */
		@JavascriptInterface
		public void clickLoadMoreAction() {
			// Routed through the handler so getData runs on the main thread.
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 获取帖子主体及帖子回复接口
	 * params:uid tid tab addtime pid
	 **/
	private void getData() {
		// Page request: the uid, tid and tab are fixed, and addtime is the paging cursor (null on
		// the first page).
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("tid", tid);
		params.put("tab", "discuss");
		params.put("addtime", plAddtime);
		// Message-entry mode also sends the comment's pid.
		if (isComment) {
			params.put("pid", commentPid);
		}
		client.post("http://w.app-server.example/port.php/Group/getThreadContentPostList", params, new TextHttpResponseHandler
				() {
			// Set per request; it stays true unless the server returns an empty PostList.
			boolean hasNewData = true;

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable
					throwable) {
				// On failure the retry view is shown and both loading indicators are hidden, which
				// also lets the scroll listener request again.
				Toast.makeText(DetailWebViewActivity.this, "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
				rl_net.setVisibility(View.VISIBLE);
				loading_bar.setVisibility(View.GONE);
				webview_listview_footer.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
				Log.d("xxx", "responseString--------------" + responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					// Code 100 marks success; any other code skips parsing but still reaches
					// finally.
					if (Integer.parseInt(response.getString("Code")) == 100) {
						JSONObject dataJSONObject = response.getJSONObject("Data");
						// Only the first page carries the thread body. Parsing it resets the reply
						// list and fills status, the author and the static share fields.
						if (isfirstPage) {
							mainData = dataJSONObject.toString();
							commentArrayList.clear();
							JSONObject contentJSONObject = dataJSONObject.getJSONObject("ThreadContent");
							status.setId(contentJSONObject.getString("id"));
							status.setGid(contentJSONObject.getString("gid"));
							status.setGtitle(contentJSONObject.getString("gtitle"));
							status.setTitle(contentJSONObject.getString("title"));
							status.setText(contentJSONObject.getString("content"));
							status.setIsListener(contentJSONObject.getInt("ulisten"));
							status.setIsWeb(contentJSONObject.getInt("isweb"));
							status.setIsFav(contentJSONObject.getInt("ufav"));
							status.setIsPraise(contentJSONObject.getInt("utpraise"));
							ShareUtil.APP_SHARE_URI = contentJSONObject.getString("sharethreadurl");
							ShareUtil.APP_SUMMARY = contentJSONObject.getString("title");
							ShareUtil.APP_TITLE = "来自 " + contentJSONObject.getString("unickname") + " 的" + Util.getSiteName
									(DetailWebViewActivity.this) + "生活范分享内容";
							User user = new User();
							user.setId(contentJSONObject.getString("uid"));
							user.setProfile_image_url(contentJSONObject.getString("avatar"));
							user.setScreen_name(contentJSONObject.getString("unickname"));
							status.setUser(user);
							status.setCreated_at(contentJSONObject.getString("addtime"));
							status.setComments_count(contentJSONObject.getInt("replies"));
							status.setFavorite_count(contentJSONObject.getInt("praise"));
							status.setViews_count(contentJSONObject.getInt("views"));
							JSONArray jsonArray = contentJSONObject.getJSONArray("Attachment");
							// The first attachment becomes the share image; with no attachments
							// the share image is set to "".
							if (jsonArray.length() > 0) {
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
						} else {
							// Later pages hand only the new posts to appendReplyArrayHTML.
							mainData = dataJSONObject.getJSONArray("PostList").toString();
						}

						// Each post is parsed into a Comment, and the last one's addtime becomes
						// the next cursor.
						JSONArray postListJsonObject = dataJSONObject.getJSONArray("PostList");

						if (postListJsonObject.length() > 0) {
							for (int i = 0; i < postListJsonObject.length(); i++) {
								JSONObject dataListJSONObject = postListJsonObject.getJSONObject(i);
								commentArrayList.add(getComment(dataListJSONObject));
								if (i == postListJsonObject.length() - 1) {
									plAddtime = dataListJSONObject.getString("addtime");
								}
							}
						} else {
							// An empty page tells the page script that no more replies exist; this
							// is posted because it touches the WebView.
							hasNewData = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:setMoreStateToEnd()");
								}
							});
						}

					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// finally runs even when parsing throws. The first page always sends 0 so the
					// thread body is rendered even with no replies; later pages send 2 only when
					// posts arrived.
					if (hasNewData) {
						if (isfirstPage) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						if (isfirstPage) {
							handler.sendEmptyMessage(0);
						}
					}

					// Hiding the footer re-arms the scroll listener for the next page.
					webview_listview_footer.setVisibility(View.GONE);
					loading_bar.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result resets paging and status and reloads from the first page, so the
		// next response rebuilds the whole page.
		if (data != null) {
			isfirstPage = true;
			plAddtime = null;
			status = new Status();
			commentArrayList.clear();
			getData();
		}


		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取评论对象
	 */
	private Comment getComment(JSONObject jSONObject) throws JSONException {
		// Maps one PostList entry to a Comment. A missing key throws JSONException, which getData
		// catches. Entries in "postpost" become child comments whose reid and renickname name the
		// user being answered.
		Comment comment = new Comment();
		comment.setCommentId(jSONObject.getString("pid"));
		comment.setAddTime(jSONObject.getString("addtime"));
		comment.setAvatar(jSONObject.getString("uavatar"));
		comment.setContent(jSONObject.getString("content"));
		comment.setUserName(jSONObject.getString("unickname"));
		comment.setUserId(jSONObject.getString("uid"));
		comment.setCount(jSONObject.getInt("replies"));
		comment.setTid(jSONObject.getString("tid"));
		ArrayList<Comment> arrayList = new ArrayList<Comment>();
		JSONArray postpostJSONArray = jSONObject.getJSONArray("postpost");
		if (postpostJSONArray.length() > 0) {
			for (int j = 0; j < postpostJSONArray.length(); j++) {
				JSONObject postpostJSONObject = postpostJSONArray.getJSONObject(j);
				Comment comment2 = new Comment();
				comment2.setCommentId(postpostJSONObject.getString("pid"));
				comment2.setUserId(postpostJSONObject.getString("uid"));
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
	 * 设置是否赞
	 */
	private void setPraise(int isPraise) {
		// A local dialog, separate from the loadingDialog field, is dismissed by this request
		// alone.
		final Dialog loadingDialog = Util.getLoadDialog(this);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("tid", tid);
		params.put("tuid", status.getUser().getId());
		// isPraise 1 sends YesPraise, any other value NoPraise.
		if (isPraise == 1) {
			params.put("tab", "YesPraise");
		} else {
			params.put("tab", "NoPraise");
		}
		client.post("http://w.app-server.example/port.php/MemberCenter/setThreadPraiseInsert", params, new
				TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, String
							responseString, Throwable throwable) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, String
							responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								// The page is updated through a posted Runnable, then the local
								// flag is changed so the next tap sends the opposite request.
								if (isPraise == 1) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:setPraiseState('Y')");
										}
									});
									status.setIsPraise(1);
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:setPraiseState('N')");
										}
									});
									status.setIsPraise(0);
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Dismissed on success, on a failure code and on parse errors alike.
							loadingDialog.dismiss();
						}

					}
				});

	}

	/**
	 * 设置是否收藏
	 */
	private void setFav(int isFav) {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		// A fixed ctype of "1" is sent with the thread id.
		params.put("ctype", "1");
		params.put("tid", tid);
		if (isFav == 1) {
			params.put("tab", "YesFav");
		} else {
			params.put("tab", "NoFav");
		}
		client.post("http://w.app-server.example/port.php/MemberCenter/setUserFavInsert", params, new
				TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, String
							responseString, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, String
							responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								if (isFav == 1) {
									status.setIsFav(1);
									Toast.makeText(DetailWebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
								} else {
									status.setIsFav(0);
									Toast.makeText(DetailWebViewActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
								}
								// Rebuilding the menu swaps the favourite icon to match the new
								// state.
								initSpinerPopWindow();
							} else {
								Toast.makeText(DetailWebViewActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * 显示分享dialog
	 */
	private void showShareDialog() {
		ShareDialog sd = new ShareDialog(this, R.style.dialogTheme);
		sd.show();
		// Window attributes are changed after show(), placing the dialog at the bottom at full
		// screen width.
		WindowManager.LayoutParams lp = sd.getWindow()
				.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = Util.GetScreenWidth(this);
		sd.getWindow().setAttributes(lp);
	}

	/**
	 * 点击弹出菜单操作
	 */
	@Override
	public void onItemClick(int pos) {
		// Positions follow the order of entries added in initSpinerPopWindow: 0 favourite, 1
		// share, 2 report.
		switch (pos) {
			case 0://收藏
				if (status.getIsFav() == 1) {
					setFav(0);
				} else {
					setFav(1);
				}
				break;
			case 1://分享
				showShareDialog();
				break;
			case 2://举报
				ReportDialog cDialog = new ReportDialog(this, R.style.dialogTheme, status.getId(), "");
				cDialog.show();
				break;
			default:
				break;
		}
	}

	/**
	 * 关注(取消关注)用户操作
	 */
	private void setListener(String lid, final int isListener) {
		// lid is the user to follow or unfollow; isListener 1 sends YesListen, otherwise NoListen.
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(this));
		params.put("lid", lid);
		if (isListener == 1) {
			params.put("tab", "YesListen");
		} else {
			params.put("tab", "NoListen");
		}
		client.post("http://w.app-server.example/port.php/MemberCenter/setUserListenInsert", params, new
				TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, String
							responseString, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, String
							responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								if (isListener == 1) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											// The page's follow button is updated through a posted
											// Runnable, then status records the new state for the
											// next toggle.
											webView.loadUrl("javascript:setFollowState('Y')");
										}
									});
									status.setIsListener(1);
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											webView.loadUrl("javascript:setFollowState('N')");
										}
									});
									status.setIsListener(0);
								}

							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * 切换到回复图片模式
	 */
	private void go2PicModel() {
		// Opens the picture panel: the grid plus the input_pic button.
		add_pic_bt.setVisibility(View.GONE);
		remove_pic_bt.setVisibility(View.VISIBLE);
		//底部gridview显示
		pictrue_bar_gridview.setVisibility(View.VISIBLE);
		//+号按钮显示
		input_pic.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换到初始界面
	 */
	private void go2InitialState() {
		add_pic_bt.setVisibility(View.VISIBLE);
		remove_pic_bt.setVisibility(View.GONE);
		pictrue_bar_gridview.setVisibility(View.GONE);
		input_pic.setVisibility(View.GONE);
		// Clears the reply target ids and input text, then empties the shared pictures and rebinds
		// the adapter so the grid shows none.
		pid = "";
		fpid = "";
		hintText = "请输入" + "回复内容";
		editText.clearFocus();
		editText.getText().clear();
		editText.setHint(hintText);
		if (pictrue_bar_gridview != null) {
			MyApplication.pictures.clear();
			pictrue_bar_gridview.setAdapter(gridViewAdapter);
		}
	}

	/**
	 * 切换到回复无图模式
	 */
	private void go2NoPicModel() {
		// Hides the panel but keeps the chosen pictures in MyApplication.pictures.
		pictrue_bar_gridview.setVisibility(View.GONE);
		add_pic_bt.setVisibility(View.VISIBLE);
		remove_pic_bt.setVisibility(View.GONE);
		input_pic.setVisibility(View.GONE);
	}

	/**
	 * 发送内容（单条回复,回复一级跟帖，回复二级跟帖）
	 */
	private void send() {
		// Rejects empty text, then text that Util.GetStrNum counts below 2.
		if (Util.isNull(editText.getText().toString())) {
			Toast.makeText(this, "回复不能为空", Toast.LENGTH_SHORT).show();
		} else if (Util.GetStrNum(editText.getText().toString()) < 2) {
			Toast.makeText(this, "回复长度至少需1个汉字或2个字符", Toast.LENGTH_SHORT).show();
		} else {
			// Disabled until the broadcast receiver or the reply() response re-enables it.
			send.setClickable(false);
			if (from == 1) {
				// A thread reply with pictures is handed to SendMsgService. Progress arrives as
				// send_image_num, and the outcome as reply_msg_success or reply_msg_failed.
				if (MyApplication.pictures.size() > 0) {
					imageNumView = LayoutInflater.from(this).inflate(R.layout
							.loading_dialog, null);
					loadingDialog = new Dialog(this, R.style.loading_dialog);
					TextView textView = (TextView) imageNumView.findViewById(R
							.id.tipTextView);
					if (MyApplication.pictures.size() > 0) {
						textView.setText("数据加载中…… 0/" + MyApplication.pictures.size());
					}
					loadingDialog.setContentView(imageNumView, new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams
							.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					// Not cancelable, so it stays until the receiver dismisses it on success or
					// failure.
					loadingDialog.setCancelable(false);
					loadingDialog.show();
					Intent intent = new Intent(this, SendMsgService.class);
					intent.putExtra("isweb", 1);
					// The service receives from 2 here, not this activity's from value.
					intent.putExtra("from", 2);
					intent.putExtra("tid", tid);
					intent.putExtra("content", editText.getText().toString());
					intent.putStringArrayListExtra("pictures",MyApplication.pictures);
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
	 * 发送文字回复
	 */
	private void reply() {
		// Assigned to the field so the response handlers dismiss this dialog.
		loadingDialog = Util.getLoadDialog(this);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		params.put("uid", Util.getUid(this));
		params.put("siteid", Util.getSiteId(this));
		params.put("content", editText.getText().toString());
		params.put("source", "2");
		params.put("isweb", 1);
		// from 2 sends the floor id as pid; from 3 sends the child id as pid and the floor id as
		// fpid; from 1 sends neither.
		switch (from) {

			case 2:
				params.put("pid", fpid);
				break;
			case 3:
				params.put("pid", pid);
				params.put("fpid", fpid);
				break;
			default:
				break;
		}
		client.post("http://w.app-server.example/port.php/Group/setPostInsert", params, new
				TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, org.apache.http.Header[] headers, String
							responseString, Throwable throwable) {
						Toast.makeText(DetailWebViewActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
						send.setClickable(true);
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, String
							responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								JSONObject dataJSONObject = response.getJSONObject("Data");
								// Quoted once and passed to whichever append function matches
								// from.
								String replyData = toJsStringLiteral(dataJSONObject.toString());

								switch (from) {
									case 1:
										webView.loadUrl("javascript:appendReplyHTML(" + replyData + ")");
										break;
									case 2:
										webView.loadUrl("javascript:appendSubreplyHTML(" + replyData + ")");
										break;
									case 3:
										webView.loadUrl("javascript:appendSubreplyHTML(" + replyData + ")");
										break;
									default:
										break;
								}

								go2InitialState();
								Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
							} else {

								Toast.makeText(DetailWebViewActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally {
							// Always re-enables sending and closes the dialog, whatever the
							// response held.
							send.setClickable(true);
							loadingDialog.dismiss();
						}


					}
				});
	}

	BaseAdapter gridViewAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both branches inflate a new cell each time rather than reusing convertView.
			if (mPictureadd && position >= MyApplication.pictures.size()) {
				convertView = LayoutInflater.from(DetailWebViewActivity.this).inflate(R
						.layout.pictrue_bar_gridview_item, null);
				// Each cell is a square one fifth of the screen width, for example 216 px on a
				// 1080 px screen.
				convertView.setLayoutParams(new AbsListView.LayoutParams(Util
						.GetScreenWidth
								(DetailWebViewActivity.this) / 5,
						Util
								.GetScreenWidth
										(DetailWebViewActivity.this) / 5));
				ImageView imageView = (ImageView) convertView.findViewById(R
						.id.imamge_content);
				imageView.setImageResource(R.drawable.add_picture);
				ImageView imageView2 = (ImageView) convertView.findViewById(R
						.id.imamge_cancel);
				imageView2.setVisibility(View.INVISIBLE);
			} else {
				convertView = LayoutInflater.from(DetailWebViewActivity.this).inflate(R
						.layout.pictrue_bar_gridview_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(Util
						.GetScreenWidth
								(DetailWebViewActivity.this) / 5,
						Util
								.GetScreenWidth
										(DetailWebViewActivity.this) / 5));
				final ImageView imageView = (ImageView) convertView.findViewById(R
						.id.imamge_content);
				final String localImagePath = MyApplication.pictures.get(position);
				// The tag records which path this view shows, so a late callback can check it
				// still applies.
				imageView.setTag(localImagePath);
				Bitmap bitmap = localImageLoader.loadImage(imageView, localImagePath,
						new LocalImageLoader.ImageDownloadCallBack() {

							@Override
							public void onImageDownloaded(ImageView imageView,
							                              Bitmap bitmap) {
								// The callback applies only if the view still carries this path.
								if (imageView.getTag() != null &&
										imageView.getTag().equals(localImagePath)) {
									int width = bitmap.getWidth();
									int height = bitmap.getHeight();
									// Crops to the top-left square whose side is the shorter edge;
									// for example, 400x300 becomes 300x300.
									if (height > width) {
										bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
												width);
									} else {
										bitmap = Bitmap.createBitmap(bitmap, 0, 0, height,
												height);
									}
									imageView.setImageBitmap(bitmap);
								}
							}
						});
				// A non-null return is an image available at once, cropped the same way as in the
				// callback.
				if (bitmap != null) {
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
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Adds the trailing add tile only for 1 to 8 pictures. For example, 0 gives 0 cells, 3
			// gives 4 and 9 gives 9. mPictureadd records the choice for getView and the click
			// listener.
			int count = 0;
			if (MyApplication.pictures.size() < 9 && MyApplication.pictures.size() != 0) {
				mPictureadd = true;
				count = MyApplication.pictures.size() + 1;
			} else {
				mPictureadd = false;
				count = MyApplication.pictures.size();
			}
			return count;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds after returning from the picker so newly chosen pictures appear.
		if (pictrue_bar_gridview != null && MyApplication.pictures.size() > 0) {
			pictrue_bar_gridview.setAdapter(gridViewAdapter);
		}
	}

	/**
	 * @param _from        1:主题帖回复 2:一级跟帖回复 3:二级跟帖回复
	 * @param position     listview项索引
	 * @param parentID     父id
	 * @param childID      子id
	 * @param replyname    回复名称
	 */
	private void onReply(final int _from, int position, final String parentID, final String childID, final String
			replyname) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread because the callers are JavaScript interface methods. It
				// sets from before the switch, and reply() reads it later.
				from = _from;
				editText.requestFocus();
				editText.getText().clear();
				hintText = "回复";

				switch (from) {
					case 1:
						input_pic.setVisibility(View.GONE);
						break;
					case 2:
						fpid = parentID;
						input_pic.setVisibility(View.GONE);
						break;
					case 3:
						fpid = parentID;
						pid = childID;
						input_pic.setVisibility(View.GONE);
						break;
					default:
						break;
				}

				editText.setHint(hintText);
				// Starting a new reply drops any chosen pictures and closes the picture panel.
				MyApplication.pictures.clear();
				pictrue_bar_gridview.setAdapter(gridViewAdapter);
				pictrue_bar_gridview.setVisibility(View.GONE);
				add_pic_bt.setVisibility(View.VISIBLE);
				remove_pic_bt.setVisibility(View.GONE);

				// Opens the keyboard on the input that just received focus.
				Util.KeyBoard(editText, "open");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared pictures so the next screen starts empty; the unregister pairs with
		// registerReceiver in onCreate.
		MyApplication.pictures.clear();
		unregisterReceiver(messageReceiver);
	}


}
