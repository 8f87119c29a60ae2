/*
 * Shows one post's reply thread: it loads the parent post and its replies page by page from a
 * server, lists them, and sends new replies with optional emoji input. onCreate wires the views,
 * reads pid, tid and floorNum from the intent, then calls initData. Each initData response fills
 * the shared mComment (the parent post's fields plus its reply list) and signals the handler,
 * which builds the adapter on the first page and refreshes it on later ones. Paging state is
 * addtime plus isfirstPage, and a pull-down resets both together with mComment. send posts the
 * typed text addressed by from, parentID and childID; a successful send appends the returned reply
 * and restoreData goes back to replying to the parent.
 */
package com.sylenex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.adapter.DetailItemAdapter;
import com.sylenex.bean.Comment;
import com.sylenex.bean.Pictrue;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconGridFragment;
import com.sylenex.util.Util;
import com.sylenex.widget.SwipeBackActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         帖子详情页
 * 
 */
public class DetailItemActivity extends SwipeBackActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener {
	private PullToRefreshListView pullToRefreshListView;
	private EditText reply_edittext;
	private Button send_btn;
	private TextView title;
	/**
	 * Holds the parent post's fields and, in getArrayList, every reply loaded or sent; the adapter
	 * is built on this same object, so adding to its list and then calling notifyDataSetChanged is
	 * how new rows appear.
	 */
	private Comment mComment;
	/**
	 * Footer row holding loading_ll and no_more_tv; the visibility of loading_ll also serves as
	 * the flag that a scroll-triggered page request is in flight.
	 */
	private View footView;
	private AsyncHttpClient client;
    //上拉时间
	private String floorNum, tid, parentID, childID, addtime = null;
	private DetailItemAdapter detailItemAdapter;
	// 是否是第一页
	private boolean isfirstPage = true;
	// 回复类型：2 回复父贴，3 回复子贴
	private int from = 2;
	private ProgressBar loading_bar;
	private Dialog loadingDialog;
	// 表情工具条控件
	private ImageView add_emoji_bt;
	private View addFaceToolView;
	// 当表情界面唤起的时候，除个人表情区域和功能区域外其他区域全为半透明
	private LinearLayout transparen_ll;
	private LinearLayout back_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_item);
		footView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mComment = new Comment();
		// The client is reused for both the list request and the reply request.
		if (client == null) {
			client = new AsyncHttpClient();
		}
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		reply_edittext = (EditText) findViewById(R.id.reply_edittext);
		reply_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus closes the keyboard; gaining focus hides the emoji panel and calls
				// setEnable(true), undoing the setEnable(false) made when the panel was opened.
				if (!hasFocus) {
					Util.KeyBoard(reply_edittext, "close");
				}else {
					addFaceToolView.setVisibility(View.GONE);
					DetailItemActivity.super.setEnable(true);
				}
			}
		});
		add_emoji_bt = (ImageView) findViewById(R.id.add_emoji_bt);
		add_emoji_bt.setOnClickListener(this);
		addFaceToolView = (View) findViewById(R.id.add_tool);
		transparen_ll = (LinearLayout) findViewById(R.id.transparen_ll);
		transparen_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the translucent area dismisses the keyboard and panel; returning false
				// lets the touch still reach the views beneath.
				if (reply_edittext.hasFocus()
						|| addFaceToolView.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					addFaceToolView.setVisibility(View.GONE);
					reply_edittext.clearFocus();
				}
				return false;
			}
		});
		send_btn = (Button) findViewById(R.id.send);
		send_btn.setOnClickListener(this);
		// The count guard keeps the footer from being added twice.
		if (pullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0) {
			pullToRefreshListView.getRefreshableView().addFooterView(footView);
		}
		pullToRefreshListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads the next page when scrolling stops within the last two positions,
						// a count that includes the footer: with getCount() 22, a last visible
						// position of 20 satisfies 20 >= 20. Checking that loading_ll is GONE
						// stops a second request while one is pending; the handler's what 2 branch
						// and onFailure hide it again.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() >= view
										.getCount() - 2) {
							if (footView.findViewById(R.id.loading_ll)
									.getVisibility() == View.GONE) {
								footView.findViewById(R.id.loading_ll)
										.setVisibility(View.VISIBLE);
								initData();

							}

						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Restarting from the first page needs all three resets: a fresh Comment
						// so old replies are dropped, a null cursor, and isfirstPage so the
						// handler builds a new adapter.
						mComment = new Comment();
						addtime = null;
						isfirstPage = true;
						initData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up reuses the current addtime cursor and first hides the no-more
						// label.
						footView.findViewById(R.id.no_more_tv).setVisibility(
								View.GONE);
						initData();

					}
				});
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		// floorNum is used both as the screen title and passed to the adapter.
		parentID = getIntent().getStringExtra("pid");
		tid = getIntent().getStringExtra("tid");
		floorNum = getIntent().getStringExtra("floorNum");
		title.setText(floorNum);
		initData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.add_emoji_bt:
			//如果表情面板隐藏，则显示。反之，隐藏
			if (addFaceToolView.getVisibility() == View.GONE) {
				// The panel is opened with the field unfocused, so a later tap on the field gains
				// focus and the focus listener hides the panel again.
				super.setEnable(false);
				Util.KeyBoard(reply_edittext, "close");
				addFaceToolView.setVisibility(View.VISIBLE);
				reply_edittext.clearFocus();
			} else {
				super.setEnable(true);
				addFaceToolView.setVisibility(View.GONE);
			}

			break;
		case R.id.send:
			// Sending waits until the first page has built the adapter, because a successful send
			// refreshes the list through detailItemAdapter.
			if (detailItemAdapter != null) {
				send();
			}
			break;
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {
		RequestParams params = new RequestParams();
		// 父帖ID
		params.put("pid", parentID);
		//第一次null
		params.put("addtime", addtime);
		client.post("http://api.example/port.php/Group/getPostContentPostPostList",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject response = new JSONObject(
									responseString);
							// 100代表获取成功
							if (Integer.parseInt(response.getString("Code")) == 100) {
								JSONObject data = response.getJSONObject("Data");
								// 帖子第一页的时候需要插入父帖。
                                if(isfirstPage){
                                    JSONObject postPostContent=data.getJSONObject("PostContent");
                                    //父帖UID
                                    mComment.setUserId(postPostContent.getString("uid"));
                                    //父帖头像
                                    mComment.setAvatar(postPostContent.getString("avatar"));
                                    //父帖昵称
                                    mComment.setUserName(postPostContent.getString("unickname"));
                                    //父帖插入时间
                                    mComment.setAddTime(postPostContent.getString("addtime"));
                                    //父帖内容
                                    mComment.setContent(postPostContent.getString("content"));
                                    //父帖附件
                                    JSONArray jsonArray=postPostContent.getJSONArray("Attachment");
                                    // With an empty Attachment array no picture list is set,
                                    // leaving the Comment's own default.
                                    if(jsonArray.length()>0){
                                        ArrayList<Pictrue> pictrues=new ArrayList<>();
                                        for(int i=0;i<jsonArray.length();i++){
                                            Pictrue pictrue=new Pictrue();
                                            pictrue.setUrl(jsonArray.getJSONObject(i).getString("url"));
                                            pictrue.setW(jsonArray.getJSONObject(i).getInt("width"));
                                            pictrue.setH(jsonArray.getJSONObject(i).getInt("height"));
                                            pictrues.add(pictrue);
                                        }
                                        mComment.setPictrues(pictrues);
                                    }
                                }
                                // 帖子回复列表 PostPostList

								JSONArray jsonArray = data.getJSONArray("PostPostList");
								if (jsonArray.length() > 0 ) {
									if (jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject postpostJSONObject = jsonArray
													.getJSONObject(i);
											// 单条回复数据实体类
											Comment comment = new Comment();
                                            //回复ID
											comment.setCommentId(postpostJSONObject.getString("pid"));
											//当前回复人ID
											comment.setUserId(postpostJSONObject.getString("uid"));
                                            //被回复人
											comment.setUserId1(postpostJSONObject.getString("reid"));
                                            //当前回复人昵称
                                            comment.setUserName(postpostJSONObject.getString("unickname"));
                                            //被回复人的昵称
                                            comment.setUserName1(postpostJSONObject.getString("renickname"));
                                            //回复内容
											comment.setContent(postpostJSONObject.getString("content"));
                                            //回复时间
                                            comment.setAddTime(postpostJSONObject.getString("addtime"));
                                            //存入集合中
											if (!isListed(comment.getCommentId())) {
												mComment.getArrayList().add(comment);
											}
                                            //只保存上页返回的最后一层的插入时间
											if (i == jsonArray.length() - 1) {
                                                addtime = postpostJSONObject.getString("addtime");


											}
											
										}
									}
									

								}
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// finally runs even when parsing throws or Code is not 100, so the
							// first response always builds the adapter (possibly empty) and every
							// response ends the loading indicators.
							if (isfirstPage) {
								handler.sendEmptyMessage(0);
							}else {
								handler.sendEmptyMessage(2);
							}
							loading_bar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The list and isfirstPage are left as they were, so a retry repeats the
						// same request.
						Toast.makeText(DetailItemActivity.this,
								"获取数据失败,请检查当前网络", Toast.LENGTH_SHORT)
								.show();
						footView.findViewById(R.id.loading_ll).setVisibility(
								View.GONE);
						loading_bar.setVisibility(View.GONE);
						if (pullToRefreshListView.isRefreshing()) {
							pullToRefreshListView.onRefreshComplete();
						}

					}
				});
	}

	/** Whether the reply is listed already, as one this user posted before its page loaded. */
	private boolean isListed(String pid) {
		// Linear scan over all listed replies, repeated for every reply in each page.
		for (Comment comment : mComment.getArrayList()) {
			if (pid.equals(comment.getCommentId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * what 0 builds the adapter after the first page and what 2 refreshes it after later pages or
	 * a send; both end a pull refresh in progress.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				detailItemAdapter = new DetailItemAdapter(DetailItemActivity.this,
						mComment, floorNum);
				pullToRefreshListView.setAdapter(detailItemAdapter);
				// From here on, initData responses are treated as follow-up pages.
				isfirstPage = false;
			} else if (msg.what == 2) {
				detailItemAdapter.notifyDataSetChanged();
				footView.findViewById(R.id.loading_ll)
						.setVisibility(View.GONE);
			}
			if (pullToRefreshListView.isRefreshing()) {
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * 发送评论
	 */
	private void send() {
		// An empty reply is refused locally without contacting the server.
		if (Util.isNull(reply_edittext.getText().toString())) {
			Toast.makeText(DetailItemActivity.this, "回复不能为空",
					Toast.LENGTH_SHORT).show();
		}else {
			loadingDialog = Util.getLoadDialog(DetailItemActivity.this);
			loadingDialog.show();
			RequestParams params = new RequestParams();
			params.put("tid", tid);
			params.put("uid", Util.getUid(DetailItemActivity.this));
			params.put("siteid", Util.getSiteId(DetailItemActivity.this));
			params.put("content", reply_edittext.getText().toString());
			params.put("source", "2");
			params.put("isweb", "0");
			//是插入到二楼还是三楼
			switch (from) {
			case 2:
				params.put("pid", parentID);
				break;
			case 3:
				params.put("pid", childID);
				params.put("fpid", parentID);
				break;
			default:
				break;
			}
			client.post("http://api.example/port.php/Group/setPostInsert",
					params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								JSONObject response = new JSONObject(
										responseString);
								// 100代表回复成功
								if (Integer.parseInt(response.getString("Code")) == 100) {
									Toast.makeText(DetailItemActivity.this, "回复成功",
											Toast.LENGTH_SHORT).show();
									JSONObject data = response.getJSONObject("Data");
										// 单条回复数据实体类
										Comment comment = new Comment();
										comment.setAddTime(data.getString("addtime"));
										//返回回复对象的ID
										comment.setCommentId(data.getString("pid"));
										//返回当前用户的ID
										comment.setUserId(data.getString("uid"));
										//被回复人uid
										comment.setUserId1(data.getString("reid"));
											//当前回复人昵称
											comment.setUserName(data.getString("unickname"));
											//被回复人的昵称
											comment.setUserName1(data.getString("renickname"));
											//回复的内容
										comment.setContent(data.getString("content"));
									// The returned reply is appended at the end of the list; its
									// pid then also makes isListed skip it when a later page
									// returns it.
									mComment.getArrayList().add(comment);
									
									
									handler.sendEmptyMessage(2);
									// restoreData runs only after a reply succeeds; on failure the
									// text and target stay, so the user can retry.
									restoreData();

								} else {
									Toast.makeText(DetailItemActivity.this, "回复失败",
											Toast.LENGTH_SHORT).show();
								}

							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								// The dialog is dismissed on every outcome here, including parse
								// errors; onFailure dismisses it too.
								loadingDialog.dismiss();

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							loadingDialog.dismiss();

						}
					});
		}

	}

	private void restoreData() {
		// Resets to the default target: from 2 with a null childID, so the next send replies to
		// the parent post.
		reply_edittext.setText("");
		reply_edittext.setHint("请输入回复内容");
		addFaceToolView.setVisibility(View.GONE);
		childID = null;
		from = 2;
		//隐藏软键盘
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Exposes the input field so code outside this class can, for example, focus it or change its
	 * hint.
	 */
	public EditText getReply_edittext() {
		return reply_edittext;
	}

	public void setReply_edittext(EditText reply_edittext) {
		this.reply_edittext = reply_edittext;
	}

	public int getFrom() {
		return from;
	}

	/**
	 * Setting from to 3 together with setChildID makes the next send address that child reply
	 * instead of the parent.
	 */
	public void setFrom(int from) {
		this.from = from;
	}

	public String getChildID() {
		return childID;
	}

	public void setChildID(String childID) {
		this.childID = childID;
	}

	@Override
	public void onEmojiconBackspaceClicked() {
		// Builds a DEL key-down event (action 0) flagged as coming from the soft keyboard and
		// dispatches it to the field, so the emoji backspace deletes as the keyboard's delete key
		// would.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		reply_edittext.dispatchKeyEvent(event);

	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		Log.d("xxx","selectedEmoji----------------"+emojicon.getEmoji()+emojicon.getEmoji()+emojicon.getEmoji()+emojicon.getEmoji());
		// append always adds the emoji at the end of the text, not at the cursor position.
		if (emojicon != null) {
			reply_edittext.append(emojicon.getEmoji());
		}

	}

}
