/*
 * Shows one private conversation with the user whose id arrives in the launching intent, backed by
 * messages stored in the RongIMClient. onCreate takes one snapshot of stored messages, and
 * InitChatData then shows either the unread tail or the newest page of history, with older pages
 * added on pull-to-refresh. msgList is the adapter's list and is rebuilt from three lists: history
 * pages, unread messages and messages sent or received during this session. Messages arrive
 * through a broadcast, are sent through the client, and every list refresh is routed through the
 * main-thread handler by its what code (0 to 5). Picked images are sent one by one from a
 * background HandlerThread.
 */
package com.sylenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.sylenex.adapter.MessageAdapter;
import com.sylenex.bean.MessageItem;
import com.sylenex.choicepicture.FileTraversal;
import com.sylenex.choicepicture.ImgsActivity;
import com.sylenex.emoji.Emojicon;
import com.sylenex.emoji.EmojiconGridFragment;
import com.common.lib.util.NetworkUtils;
import com.sylenex.util.Util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, EmojiconGridFragment.OnEmojiconClickedListener{
	private String tag = ChatActivity.class.getSimpleName();
	private String userid;
	private String username;
	/**
	 * Count of unread messages in this conversation; these are kept out of history paging and
	 * shown by InitChatData instead.
	 */
	private int unread;
	/**
	 * Passed as the message count to getLatestMessages in onCreate, so it sets the size of the
	 * snapshot that history is paged from.
	 */
	private int lastmid;
	private String userpic;
	private PullToRefreshListView pullToRefreshListView;
	private MessageAdapter messageAdapter;
	/**
	 * True while the picture-sending bar (mLinearLayout2) is open; btn_dia, onTouch, the emoji
	 * button and the back key all toggle or reset it.
	 */
	private boolean mbool = false;
	/**
	 * The adapter holds this very list, so it is only changed in place and shown with
	 * notifyDataSetChanged, never reassigned.
	 */
	private List<MessageItem> msgList = new ArrayList<MessageItem>();
	/**
	 * Rebuilt on each history page with every message loaded so far, not just the newest page.
	 */
	private List<MessageItem> msgHistoryList = new ArrayList<MessageItem>();
	private List<MessageItem> msgunList = new ArrayList<MessageItem>();
	/**
	 * Messages sent or received in this session; they are re-appended after each history rebuild
	 * so they are not lost when msgList is cleared.
	 */
	private List<MessageItem> msgDList = new ArrayList<MessageItem>();
	private EditText msgb;
	private LinearLayout back_ll;
	private ImageView add_emoji_bt;
	private TextView title;
	private ImageView more;
	private ImageView btn_dia;
	private ProgressBar loading_bar;
	private Button btn_sendpic;
	private Button btn_send;
	private LinearLayout mLinearLayout2;// 发送图片布局
	private View addFaceToolView;
	private FileTraversal mFileTraversal;
	private com.sylenex.choicepicture.Util mu;
	private int RESULT_SENDPIC = 101;
	private View mv1;
	/**
	 * Example with 45 stored and 5 unread: the first pull shows messages 20 to 40, the second
	 * shows 0 to 40, and a third finds nothing left.
	 */
	private int mcount = 20;// 每次加载聊天历史条数
	private int msel = 0;// 加载聊天历史到第几次
	private boolean mfirst = true;
	/**
	 * Number of older items added by the latest page; handler case 4 scrolls to mcur + 1 so the
	 * view stays where the user was reading.
	 */
	private int mcur = 0;// 本次加载的历史记录条数
	/**
	 * The list's last visible position minus one, updated on every scroll; case 5 uses it to
	 * decide whether to follow new messages.
	 */
	private int mcur1 = 0;
	private Handler mWorkHandler;// 新开线程发送消息
	
	/**
	 * Loaded once in onCreate in time order; ShowHistory takes its pages from the end of this list
	 * backwards.
	 */
	private List<io.rong.imlib.model.Message> mMessageContents;
	private List<io.rong.imlib.model.Message> mListMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pmlist);
		if (getIntent().getStringExtra("uid") != null) {
			userid = getIntent().getStringExtra("uid");
			username = getIntent().getStringExtra("uname");
			userpic = getIntent().getStringExtra("upic");
			unread = getIntent().getIntExtra("unread", 0);
			lastmid = getIntent().getIntExtra("lastmid", 0);
		} else {
			Toast.makeText(ChatActivity.this, "用户信息出错", Toast.LENGTH_SHORT).show();
			ChatActivity.this.finish();
		}
		// The snapshot must exist before InitChatData, which pages through it.
		mMessageContents = MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, lastmid);
		initView();
		title.setText(username);
		// 注册广播监听器
		IntentFilter filter_message = new IntentFilter();
		filter_message.addAction("new_msg_come");
		// Registered here and unregistered in onDestroy; the receiver only acts on broadcasts for
		// this conversation's user id.
		registerReceiver(messageReceiver, filter_message);
		
		// 新建线程，发送消息
		HandlerThread mHandlerThread = new HandlerThread("SendMessage");
		mHandlerThread.start();
		// Sending work posted to mWorkHandler runs on the HandlerThread "SendMessage", not on the
		// UI thread.
		mWorkHandler = new Handler(mHandlerThread.getLooper());
		
		// The adapter is attached before InitChatData because the handler messages it triggers
		// call notifyDataSetChanged on messageAdapter.
		messageAdapter = new MessageAdapter(ChatActivity.this, msgList);
		pullToRefreshListView.setAdapter(messageAdapter);
		InitChatData();
	}
	
	private void initView() {
		addFaceToolView = (View) findViewById(R.id.add_tool);
		add_emoji_bt = (ImageView) findViewById(R.id.add_emoji_bt);
		add_emoji_bt.setOnClickListener(this);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		mLinearLayout2 = (LinearLayout) findViewById(R.id.reply_bar2);
		back_ll.setOnClickListener(this);
		more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_dia = (ImageView) findViewById(R.id.btn_dia);
		btn_sendpic = (Button) findViewById(R.id.btn_sendpic);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		loading_bar.setVisibility(View.INVISIBLE);
		mv1 = (View) findViewById(R.id.vv1);
		mv1.setOnTouchListener(this);
		msgb = (EditText) findViewById(R.id.msg);
		msgb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Losing focus hides the keyboard, and gaining focus hides the emoji panel, so
					// the two never stay open together.
					Util.KeyBoard(msgb, "close");
				} else {// 获得焦点
					addFaceToolView.setVisibility(View.GONE);
				}
			}
		});
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		btn_send.setOnClickListener(this);
		btn_dia.setOnClickListener(this);
		btn_sendpic.setOnClickListener(this);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
					getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
					DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull down loads the next older page of history.
				ShowHistory();
			}
		});
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The minus one is kept as is; case 5 compares this value with msgList.size() - 2.
				mcur1 = view.getLastVisiblePosition() - 1;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.vv1:
			mLinearLayout2.setVisibility(View.GONE);
			btn_dia.setImageResource(R.drawable.icon_detail_add);
			mbool = false;
			InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//隐藏键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			addFaceToolView.setVisibility(View.GONE);
			msgb.clearFocus();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_emoji_bt:
			// Opening the emoji panel closes the keyboard and the picture bar first, so at most
			// one input panel shows at a time.
			if(addFaceToolView.getVisibility() == View.GONE){
				Util.KeyBoard(msgb, "close");
				addFaceToolView.setVisibility(View.VISIBLE);
				mLinearLayout2.setVisibility(View.GONE);
				btn_dia.setImageResource(R.drawable.icon_detail_add);
				mbool = false;
				msgb.clearFocus();
			}else{
				addFaceToolView.setVisibility(View.GONE);
			}
			break;
		case R.id.back_ll:
			ChatActivity.this.finish();
			break;
		case R.id.more:
			Intent i = new Intent(ChatActivity.this,
					ChatSettingActivity.class);
			i.putExtra("tuid", userid);
			startActivity(i);
			break;
		case R.id.btn_dia:
			addFaceToolView.setVisibility(View.GONE);
			if (mbool) {
				mLinearLayout2.setVisibility(View.GONE);
				btn_dia.setImageResource(R.drawable.icon_detail_add);
			} else {
				mLinearLayout2.setVisibility(View.VISIBLE);
				btn_dia.setImageResource(R.drawable.icon_detail_jp);
			}
			// Flipped after the branch so that the next click does the opposite.
			mbool = !mbool;
			break;
		case R.id.btn_send:
			String msgc = msgb.getText().toString();
			if (msgc != null && !"".equals(msgc)) {
				// Stays disabled until handler case 2 enables it again after the message is drawn,
				// or the no-network branch enables it, which blocks double sends.
				btn_send.setEnabled(false);
				// Newlines become spaces, so a multi-line entry is sent as one line.
				TextMessage myMessage = TextMessage.obtain(msgc.replace('\n', ' '));
				sendMessage(myMessage);
			} else {
				Toast.makeText(ChatActivity.this, "请填写私信内容", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_sendpic:
			// Cleared before the picker opens so that the result holds only the paths picked this
			// time.
			MyApplication.pictures.clear();
			Intent intent = new Intent(ChatActivity.this, ImgsActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("from", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_SENDPIC);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	// 注销广播，并通知该会话消息已读
	@Override
	protected void onDestroy() {
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		MyApplication.pictures.clear();
		Intent intent = new Intent();
		intent.setAction("read_msg_public");
		intent.putExtra("id", userid);
		sendBroadcast(intent);
		super.onDestroy();
	}

	// 新消息的广播接收器，收到当前会话的消息后更新列表
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("new_msg_come")) {
				io.rong.imlib.model.Message messageContent_reciver = intent.getParcelableExtra("mcr");
				// Broadcasts for other conversations are ignored. ComMeg 1 marks an incoming
				// message and 0 an outgoing one, matching ShowHistory.
				if (intent.getExtras().getString("id").equals(userid)) {
					MessageItem mii = new MessageItem();
					mii.setHeadImg(userpic);
					mii.setDate(Util.ParseDate(messageContent_reciver.getReceivedTime()));
					mii.setName(userid);
					mii.setComMeg(1);
					MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, 1);
					if(messageContent_reciver.getContent() instanceof TextMessage) {
						TextMessage tm = (TextMessage) messageContent_reciver.getContent();
						mii.setMessage(tm.getContent());
						mii.setMsgType(1);
					}else if(messageContent_reciver.getContent() instanceof ImageMessage) {
						ImageMessage im = (ImageMessage) messageContent_reciver.getContent();
						mii.setMsgType(2);
						mii.setImg(im.getThumUri().toString());
						mii.setDataImg(im.getRemoteUri().toString());
					}
					// Also stored in msgDList so that the next history rebuild keeps it.
					msgDList.add(mii);
					msgList.add(mii);
					handler.sendEmptyMessage(5);
				}
			}
		}
	};

	// 初始聊天记录显示
	public void InitChatData() {
		// With unread messages, only that unread tail is shown at first. With none, the newest
		// history page is loaded instead. Older pages still come from pull-to-refresh.
		if (unread != 0) {
			mListMessage = MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, unread);
			for (int i = 0; i < mListMessage.size(); i++) {
				MessageItem mii = new MessageItem();
				mii.setHeadImg(userpic);
				mii.setDate(Util.ParseDate(mListMessage.get(i).getSentTime()));
				mii.setName(userid);
				if(mListMessage.get(i).getContent() instanceof TextMessage) {
					TextMessage tm = (TextMessage) mListMessage.get(i).getContent();
					mii.setMessage(tm.getContent());
					mii.setMsgType(1);
				}else if(mListMessage.get(i).getContent() instanceof ImageMessage) {
					ImageMessage im = (ImageMessage) mListMessage.get(i).getContent();
					mii.setMsgType(2);
					mii.setImg(im.getThumUri().toString());
					mii.setDataImg(im.getRemoteUri().toString());
				}
				msgunList.add(mii);
			}
			msgList.addAll(msgunList);
			handler.sendEmptyMessage(0);
		}else{
			ShowHistory();
		}
	}
	
	// 显示历史聊天记录
	public void ShowHistory() {
		if (mMessageContents == null) {
			handler.sendEmptyMessage(3);
		} else if ((mMessageContents.size() - unread - msel * mcount) > 0) {
			// The whole display is rebuilt from scratch, because the sublist below runs from the
			// new begin to the end of the history.
			msgHistoryList.clear();
			msgList.clear();
			msel++;
			int begin;
			if ((mMessageContents.size() - unread - msel * mcount) <= 0) {
				begin = 0;
				mcur = mMessageContents.size() - unread - (msel - 1) * mcount;
			} else {
				begin = mMessageContents.size() - unread - msel * mcount;
				mcur = 20;
			}
			// The end index leaves out the newest unread messages, which msgunList shows.
			List<io.rong.imlib.model.Message> mMessageTemp = mMessageContents.subList(begin, mMessageContents.size() - unread);
			for (int ii = 0; ii < mMessageTemp.size(); ii++) {
				MessageItem mii = new MessageItem();
				mii.setDate(Util.ParseDate(mMessageTemp.get(ii).getSentTime()));
				mii.setName(mMessageTemp.get(ii).getSenderUserId());
				// Messages from the logged-in user get their own avatar and ComMeg 0. All others
				// get the chat partner's avatar and ComMeg 1.
				if(mMessageTemp.get(ii).getSenderUserId().equals(Util.getUid(this))) {
					mii.setHeadImg(Util.GetUserImage(this));
					mii.setComMeg(0);
				}else{
					mii.setHeadImg(userpic);
					mii.setComMeg(1);
				}
				if(mMessageTemp.get(ii).getContent() instanceof TextMessage) {
					TextMessage tm = (TextMessage) mMessageTemp.get(ii).getContent();
					mii.setMessage(tm.getContent());
					mii.setMsgType(1);
				}else if(mMessageTemp.get(ii).getContent() instanceof ImageMessage) {
					ImageMessage im = (ImageMessage) mMessageTemp.get(ii).getContent();
					mii.setMsgType(2);
					mii.setImg(im.getThumUri().toString());
					mii.setDataImg(im.getRemoteUri().toString());
				}
				msgHistoryList.add(mii);
			}
			// The order is oldest history first, then unread messages, then this session's
			// messages, which keeps the list in time order.
			msgList.addAll(0, msgHistoryList);
			msgList.addAll(msgunList);
			msgList.addAll(msgDList);
			handler.sendEmptyMessage(4);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
	
	// 发送消息
	private void sendMessage(final MessageContent msg) {
		if(MyApplication.mRongIMClient != null){
			if(NetworkUtils.isNetworkAvailable(ChatActivity.this)) {
					String pushcontent;
					if(msg instanceof TextMessage) {
						String temp = ((TextMessage)msg).getContent();
						// The push text is the sender's nickname, a colon and at most 10
						// characters. For example, "hello world!" becomes "nick:hello worl..".
						if(temp.length()>10){
							pushcontent = Util.GetUserNickName(this)+":"+temp.substring(0, 10)+"..";
						}else{
							pushcontent = Util.GetUserNickName(this)+":"+temp;
						}
						// 自定义消息显示到列表
						MessageItem mii = new MessageItem();
						mii.setDate(Util.ParseDate(System.currentTimeMillis()));
						mii.setName(Util.getUid(this));
						mii.setHeadImg(Util.GetUserImage(this));
						mii.setComMeg(0);
						TextMessage tm = (TextMessage) msg;
						mii.setMsgType(1);
						mii.setMessage(tm.getContent());
						mii.setComMeg(0);
						msgDList.add(mii);
						msgList.add(mii);
						// Case 2 also clears the input box and enables the send button again.
						handler.sendEmptyMessage(2);
						
						MyApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, userid,
								msg, pushcontent, new RongIMClient.SendMessageCallback() {
							@Override
							public void onError(Integer messageId, RongIMClient.ErrorCode e) {
								// Removes the last item in each list, which relies on the item
								// added above still being last.
								msgDList.remove(msgDList.size()-1);
								msgList.remove(msgList.size()-1);
								handler.sendEmptyMessage(2);
								// Error code 30001 shows the toast saying the user has been muted.
								if (e.getValue() == 30001) {
									Toast.makeText(ChatActivity.this, "您已被禁言", Toast.LENGTH_LONG).show();
								}
							}
							
							@Override
							public void onSuccess(Integer messageId) {
								Intent intent_str = new Intent();
								// Tells other screens that this conversation has a new outgoing
								// message.
								intent_str.setAction("old_msg_come");
								intent_str.putExtra("id", userid);
								sendBroadcast(intent_str);
							}
						});
					}else{//发送图片
						pushcontent = Util.GetUserNickName(this)+":图片";
						final MessageItem mii = new MessageItem();
						ImageMessage im = (ImageMessage) msg;
						mii.setDate(Util.ParseDate(System.currentTimeMillis()));
						mii.setName(Util.getUid(this));
						mii.setHeadImg(Util.GetUserImage(this));
						mii.setMsgType(2);
						mii.setImg(im.getLocalUri().toString());
						mii.setDataImg(im.getLocalUri().toString());
						mii.setComMeg(0);
						// This branch runs on the HandlerThread when images are sent, so list
						// changes are posted to the main-thread handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								msgDList.add(mii);
								msgList.add(mii);
								handler.sendEmptyMessage(1);
							}
						});
						
						MyApplication.mRongIMClient.sendImageMessage(Conversation.ConversationType.PRIVATE,
								userid, msg, pushcontent, new RongIMClient.SendImageMessageCallback() {
							@Override
							public void onAttached(io.rong.imlib.model.Message arg0) {
							}
							@Override
							public void onError(io.rong.imlib.model.Message arg0, final RongIMClient.ErrorCode arg1) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Removed by reference, because other images may have been
										// added after this one.
										msgDList.remove(mii);
										msgList.remove(mii);
										handler.sendEmptyMessage(1);
										if (arg1.getValue() == 30001) {
											Toast.makeText(ChatActivity.this, "您已被禁言", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
							@Override
							public void onProgress(io.rong.imlib.model.Message arg0, int arg1) {
							}
							@Override
							public void onSuccess(io.rong.imlib.model.Message arg0) {
								Intent intent_str = new Intent();
								intent_str.setAction("old_msg_come");
								intent_str.putExtra("id", userid);
								sendBroadcast(intent_str);
							}
						});
					}
			}else{
				Toast.makeText(ChatActivity.this, "请先连接网络。。。",Toast.LENGTH_LONG).show();
				btn_send.setEnabled(true);
			}
		}
	}
	
	// 开线程发送图片消息
	private class SendImageMessageRunnable implements Runnable {
		@Override
		public void run() {
			try {
				for (int i = 0; i < MyApplication.pictures.size(); i++) {
					// Each entry in pictures is used as a file path. The thumbnail URI is the same
					// file with the query "thum=true" added.
					Uri localUri = Uri.parse("file://"+MyApplication.pictures.get(i));
					Uri thumUri = localUri.buildUpon().appendQueryParameter("thum", "true").build();
					ImageMessage imageMessage = ImageMessage.obtain(thumUri, localUri);
					imageMessage.setLocalUri(localUri);
					sendMessage(imageMessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. If nothing was picked, pictures is empty and the runnable
		// sends nothing.
		if (requestCode == RESULT_SENDPIC) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Hands the sending loop to the background thread so that the image sends do
					// not run on the UI thread.
					mWorkHandler.post(new SendImageMessageRunnable());
				}
			});
		}
	}
	
	// 返回键先收起发送图片布局
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// If the picture bar is open, the back key only closes it and super is not called, so the
		// activity stays open.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && mbool) {
			mLinearLayout2.setVisibility(View.GONE);
			btn_dia.setImageResource(R.drawable.icon_detail_add);
			mbool = !mbool;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. Every
	 * list and adapter refresh in this class goes through here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {// 显示未读消息
				messageAdapter.notifyDataSetChanged();
				// Selecting past the last index scrolls the list to the bottom.
				pullToRefreshListView.setSelection(msgList.size() + 1);
			} else if (msg.what == 1) {// 刷新listview
				messageAdapter.notifyDataSetChanged();
				pullToRefreshListView.setSelection(msgList.size() + 1);
			} else if (msg.what == 2) {// 发送消息并刷新
				msgb.setText("");
				messageAdapter.notifyDataSetChanged();
				pullToRefreshListView.setSelection(msgList.size() + 1);
				btn_send.setEnabled(true);
			} else if (msg.what == 3) {
				// Case 3 means no history is left, so it only ends the refresh spinner.
				if (pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
			} else if (msg.what == 4) {
				if (pullToRefreshListView.isRefreshing()) {
					pullToRefreshListView.onRefreshComplete();
				}
				messageAdapter.notifyDataSetChanged();
				// The first page jumps to the bottom. Later pages select mcur + 1 so the item that
				// was at the top stays in view after older ones are prepended.
				if (mfirst) {
					mfirst = false;
					pullToRefreshListView.setSelection(msgList.size() + 1);
				} else {
					pullToRefreshListView.setSelection(mcur + 1);
				}
			} else if (msg.what == 5) {// 接收消息
				messageAdapter.notifyDataSetChanged();
				// Follows a new incoming message only if the user was already at or near the end.
				// For example, with 30 items it scrolls only when mcur1 is at least 28.
				if (mcur1 >= msgList.size() - 2) {
					pullToRefreshListView.setSelection(msgList.size() + 1);
				}
			}
		}
	};

	// input删除小表情
	@Override
	public void onEmojiconBackspaceClicked() {
		// A synthetic DEL key press, so the EditText deletes a whole emoji the same way the soft
		// keyboard would.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		msgb.dispatchKeyEvent(event);
	}

	// input添加小表情
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		Log.d("xxx", "selectedEmoji----------------"+ emojicon.getEmoji() + emojicon.getEmoji() + emojicon.getEmoji() + emojicon.getEmoji());
		if (emojicon != null) {
			// Inserted at the end of the text, not at the cursor.
			msgb.append(emojicon.getEmoji());
		}
	}
}
