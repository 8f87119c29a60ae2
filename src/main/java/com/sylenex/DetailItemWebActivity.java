/*
 * Shows one floor of a discussion thread and its sub-floor replies inside a WebView that runs a
 * bundled HTML page, fetching pages of replies from the server and handing them to that page's
 * JavaScript functions. onCreate builds the views and then, half a second later, posts handler
 * message 3, which calls getData. Each successful response stores JSON text in mainData and posts
 * message 0 (first render through generateFloorHTML) or 2 (append through
 * appendSubfloorArrayHTML). Scrolling to the bottom fetches the next page, using the last item's
 * addtime as the cursor. The page calls back through the "androidjs" interface to open images or
 * profiles, or to aim the next reply at a sub-floor.
 */
package com.sylenex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.choicepicture.Util;
import com.sylenex.widget.MyWebView;
import com.sylenex.widget.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailItemWebActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private String parentID;
	private String tid;
	private TextView title;
	private LinearLayout transparen_ll;
	private EditText reply_edittext;
	private View webview_listview_footer;
	private Dialog loadingDialog;
	private MyWebView webView;
	private LinearLayout back_ll;
	private ProgressBar loading_bar;
	private String url;
	/**
	 * Stays true until handler message 0 has rendered. It decides whether getData keeps the whole
	 * Data object or only its PostPostList array, and which handler message it posts.
	 */
	private boolean isfirstPage = true;
	private String mCurrent_url = "";
	private Button send_btn;
	/**
	 * Stops the scroll listener from starting overlapping fetches. getData sets it, and both
	 * response callbacks clear it.
	 */
	private boolean isLoading = false;

	private String hintText;
	/**
	 * "0" means the reply goes to the floor itself. Any other value is a sub-floor id set by
	 * clickReplyFloorAction, which send posts as pid with parentID as fpid.
	 */
	private String childID = "0";
	private static String TAG = "DetailItemWebActivity";
	private AsyncHttpClient client;
	/**
	 * Paging cursor: the addtime of the last item in the most recent non-empty page. It is null
	 * for the first request.
	 */
	private String addtime;
	/**
	 * JSON text of the latest response. It is escaped in place just before it is injected, and
	 * replaced by raw text on the next successful fetch.
	 */
	private String mainData;
	private String floorNum;
	private Util util;
	private final static int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage_old;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_item);
		if (client == null)
			client = new AsyncHttpClient();

		initView();
		handler.sendEmptyMessageDelayed(3, 500);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.send:
			// mainData is only set after a response with Code 100, so the send button does nothing
			// until the first page has loaded.
			if (mainData != null)
				send();
			break;
		case R.id.back_ll:
			finish();
			break;
		}
	}

	private void initData() {
		// Overwrites mainData with its escaped form, so it must not be escaped a second time
		// before the next response replaces it.
		mainData = escapeJsString(mainData);
		// Both arguments sit inside single quotes in a javascript: URL, so both are escaped.
		// String.valueOf turns a null floorNum into "null", so escapeJsString is never handed
		// null.
		webView.loadUrl("javascript:generateFloorHTML('" + mainData + "','"
				+ escapeJsString(String.valueOf(floorNum)) + "')");

	}

	/**
	 * Makes text fit inside a single-quoted JavaScript literal in a javascript: URL, one character
	 * at a time. '%' becomes \x25 so the URL loader does not read it as a percent-escape, and
	 * U+2028/U+2029 are encoded because JavaScript treats them as line breaks. Example: it's "5%"
	 * becomes it\'s \"5\x25\". The value must not be null, because value.length() is called first.
	 */
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '%': sb.append("\\x25"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case (char) 0x2028: sb.append("\\u2028"); break;
			case (char) 0x2029: sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	private void initView() {

		title = (TextView) findViewById(R.id.title);
		reply_edittext = (EditText) findViewById(R.id.reply_edittext);
		send_btn = (Button) findViewById(R.id.send);
		send_btn.setOnClickListener(this);
		
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		parentID = getIntent().getStringExtra("pid");
		tid = getIntent().getStringExtra("tid");
		floorNum = getIntent().getStringExtra("floorNum");
		// Builds the title from the intent's floor number. A missing extra shows as "null".
		title.setText("第" + floorNum + "楼");
		webview_listview_footer = findViewById(R.id.webview_listview_footer);
		transparen_ll = (LinearLayout) findViewById(R.id.transparen_ll);
		// When the reply box has focus, touching the overlay hides the keyboard and clears that
		// focus. Returning false leaves the touch unconsumed.
		transparen_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (reply_edittext.hasFocus()) {
					InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(
							arg0.getWindowToken(), 0);
					reply_edittext.clearFocus();
				}
				return false;
			}
		});
		webView = (MyWebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheMaxSize(1024 * 1024);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Appends a client marker to the default user agent string.
		webSettings
				.setUserAgentString(webSettings.getUserAgentString()
						+ "/ wft/android/client");
		webSettings.setJavaScriptEnabled(true);

		webView.setOnCustomScroolChangeListener(new MyWebView.ScrollInterface() {

			// scrolled to the bottom: load the next page
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// canScrollVertically(1) is false only at the bottom edge. isLoading keeps the
				// stream of scroll events from starting a fetch while one is already running.
				if (!webView.canScrollVertically(1) && !isLoading) {
					webview_listview_footer.setVisibility(View.VISIBLE);
					getData();
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Reloads every link with an extra SHFCLIENT: Android header and records it in url and
			// mCurrent_url. Returning true tells the WebView that this code has handled the
			// navigation.
			@Override
			public boolean shouldOverrideUrlLoading(WebView arg0,
					final String _url) {
				HashMap<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("SHFCLIENT", "Android");
				arg0.loadUrl(_url, extraHeaders);
				url = _url;
				mCurrent_url = _url;
				return true;
			}

		});
		webView.setLongClickable(false);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}

			@Override
			public boolean onJsAlert(WebView arg0, String arg1, String arg2,
					JsResult arg3) {
				return super.onJsAlert(arg0, arg1, arg2, arg3);
			}

			// Each openFileChooser form stores the callback in mUploadMessage_old and opens a
			// system chooser under FILECHOOSER_RESULTCODE. The two-argument form accepts any type,
			// and the other two accept only images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage_old = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage_old = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage_old = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		});

		webView.loadUrl("file:///android_asset/themewebresource/reply.html");

		// Exposes WebAppInterface to the page as window.androidjs. Only its @JavascriptInterface
		// methods can be called from script.
		webView.addJavascriptInterface(new WebAppInterface(), "androidjs");

		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		send_btn = (Button) findViewById(R.id.send);
		send_btn.setOnClickListener(this);

		reply_edittext = (EditText) findViewById(R.id.reply_edittext);
		// Losing focus closes the keyboard through Util.KeyBoard.
		reply_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1)
					com.sylenex.util.Util.KeyBoard(reply_edittext, "close");
			}
		});
	}

	/**
	 * Posts the floor's pid and the addtime cursor. The callbacks below update mainData and
	 * addtime, then hand rendering to the handler.
	 */
	private void getData() {
		isLoading = true;
		RequestParams params = new RequestParams();
		params.put("pid", parentID);
		params.put("addtime", addtime);
		client.post("http://w.app.example/port.php/Group/getPostContentPostPostList", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						JSONObject jObject;
						boolean hashNewItem = true;
						try {
							jObject = new JSONObject(arg2);
							int Code = Integer.parseInt(jObject
									.getString("Code"));
							if (Code == 100) {
								JSONObject data = jObject.getJSONObject("Data");
								// The first page keeps the whole Data object (the floor plus its
								// list) for generateFloorHTML. Later pages keep only the
								// PostPostList array for appendSubfloorArrayHTML.
								if (isfirstPage) {
									mainData = data.toString();
								} else {
									mainData = data.getJSONArray("PostPostList")
											.toString();
								}
								JSONArray PostPostlist = data
										.getJSONArray("PostPostList");
								if (PostPostlist.length() > 0) {
									// The loop exists only to read the addtime of the last
									// element. With three items, index 2 supplies the cursor for
									// the next request.
									for (int i = 0; i < PostPostlist.length(); i++) {
										JSONObject postpostJSONObject = PostPostlist
												.getJSONObject(i);
										if (i == PostPostlist.length() - 1) {
											addtime = postpostJSONObject
													.getString("addtime");
										}
									}

								} else {
									// An empty list means there are no more sub-floors, so the
									// page is told to show its end state.
									hashNewItem = false;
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
							// hashNewItem is false only for an empty list, so a non-100 code or a
							// parse error still posts 0 or 2. An empty list still posts 0 on the
							// first page so the floor itself renders.
							if (hashNewItem) {
								if (isfirstPage)
									handler.sendEmptyMessage(0);
								else
									handler.sendEmptyMessage(2);
							} else
								if (isfirstPage)
									handler.sendEmptyMessage(0);
							loading_bar.setVisibility(View.GONE);
							webview_listview_footer.setVisibility(View.GONE);
							isLoading = false;

						}
					}

					// Only resets the indicators and isLoading, so the next scroll to the bottom
					// retries with the same addtime.
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						Toast.makeText(DetailItemWebActivity.this, "获取数据失败,请检查当前网络",
								Toast.LENGTH_SHORT).show();
						loading_bar.setVisibility(View.GONE);
						webview_listview_footer.setVisibility(View.GONE);
						isLoading = false;

					}
				});
	}

	// 0: render the first page, 2: append further sub-floors, 3: fetch data
	Handler handler = new Handler() {
		// Message 0 renders only when mainData is non-null and then clears isfirstPage, so every
		// later fetch appends.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && mainData != null) {
				initData();
				isfirstPage = false;
			} else if (msg.what == 2) {
				// Escaped in place, just as initData does for the first page.
				mainData = escapeJsString(mainData);
				webView.loadUrl("javascript:appendSubfloorArrayHTML('"
						+ mainData + "')");
			} else if (msg.what == 3) {
				getData();
			}
		};
	};

	/**
	 * An empty reply gets a toast. Otherwise a loading dialog stays up until either callback
	 * dismisses it. The source and isweb values are sent unchanged on every reply.
	 */
	private void send() {
		if (com.sylenex.util.Util.isNull(reply_edittext.getText().toString()))
			Toast.makeText(this, "回复不能为空", Toast.LENGTH_SHORT).show();
		else {
			loadingDialog = com.sylenex.util.Util.getLoadDialog(this);
			loadingDialog.show();
			RequestParams params = new RequestParams();
			params.put("tid", tid);
			params.put("uid", com.sylenex.util.Util.getUid(this));
			params.put("siteid", com.sylenex.util.Util.getSiteId(this));
			params.put("content", reply_edittext.getText().toString());
			params.put("source", "2");
			params.put("isweb", "0");
			// Example: replying to sub-floor 57 under floor 12 sends pid=57 and fpid=12. Replying
			// to the floor itself sends only pid=12.
			if (!"0".equals(childID)) {
				params.put("pid", childID);
				params.put("fpid", parentID);
			} else {
				params.put("pid", parentID);
			}
			client.post("http://w.app.example/port.php/Group/setPostInsert", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							JSONObject jObject;

							try {
								jObject = new JSONObject(arg2);
								int code = Integer
										.parseInt(jObject.getString("Code"));
								if (code == 100) {
									Toast.makeText(DetailItemWebActivity.this,
											"回复成功", Toast.LENGTH_SHORT).show();
									JSONObject data = jObject
											.getJSONObject("Data");
									String dataString = data.toString();
									// The new reply's Data is escaped and appended as one
									// sub-floor, and go2InitialState then aims the next reply back
									// at the floor.
									dataString = escapeJsString(dataString);
									webView.loadUrl("javascript:appendSubfloorHTML('"
											+ dataString + "')");
									go2InitialState();
								} else {
									Toast.makeText(DetailItemWebActivity.this,
											"回复失败", Toast.LENGTH_SHORT).show();
								}

							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs on every onSuccess outcome, including non-100 codes and
								// parse errors, so the dialog never stays open.
								loadingDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							Toast.makeText(DetailItemWebActivity.this, "回复失败",
									Toast.LENGTH_SHORT).show();
							loadingDialog.dismiss();

						}
					});
		}
	}

	/**
	 * Resets the reply target to the floor ("0"), empties and unfocuses the box, and restores the
	 * default hint.
	 */
	private void go2InitialState() {
		childID = "0";
		hintText = "请输入回复内容";
		reply_edittext.clearFocus();
		reply_edittext.getText().clear();
		reply_edittext.setHint(hintText);
	}

	/**
	 * Its methods are called from page script on a WebView thread rather than the UI thread, so
	 * clickReplyFloorAction moves its view changes onto runOnUiThread.
	 */
	public class WebAppInterface {

		@JavascriptInterface
		public void clickImageAction(String src) {
			ArrayList<String> data = new ArrayList<String>();
			data.add(src);
			Intent intent = new Intent(DetailItemWebActivity.this,
					PhotoGalleryActivity.class);
			intent.putExtra("index", 0);
			intent.putStringArrayListExtra("images", data);
			startActivity(intent);
		}

		@JavascriptInterface
		public void clickHeadImgAction(String this_uid) {
			if (!com.sylenex.util.Util.isNull(this_uid)
					&& !this_uid.equals(com.sylenex.util.Util.getUid(DetailItemWebActivity.this))) {
				Intent intent = new Intent(DetailItemWebActivity.this,
						MyInfoActivity.class);
				intent.putExtra("uid", this_uid);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void clickReplyFloorAction(String parentID, final String _childID) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					reply_edittext.requestFocus();
					reply_edittext.getText().clear();
					hintText = "回复";
					childID = _childID;
					reply_edittext.setHint(hintText);
					com.sylenex.util.Util.KeyBoard(reply_edittext, "open");
				}
			});

		}
	}

}
