/*
 * Builds and maintains the message tab's conversation list, merging RongIM private conversations
 * with Easemob conversations into one list, mListUser. RongIM rows come first: InitConversList
 * reads the local RongIM conversation list, builds one row per conversation, then fills names and
 * avatars from a single batched HTTP request. AddHxConversList then appends the Easemob rows,
 * whose names come from MainActivity's user info map. Broadcasts for new or read messages update a
 * matching row in place or insert a new one. Every change to mListUser is followed by a message to
 * the handler, which refreshes the list and the status views on the main thread.
 */
package com.sylenex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.ChatActivity;
import com.sylenex.CommentNotificationActivity;
import com.sylenex.MyApplication;
import com.sylenex.MyFriendsActivity;
import com.sylenex.PraiseNoticeActivity;
import com.sylenex.R;
import com.sylenex.SystemMessageActivity;
import com.sylenex.TodayRecommandActivity;
import com.sylenex.activity.MainActivity;
import com.sylenex.activity.PrivateChatActivity;
import com.sylenex.adapter.PrivateLetterAdapter;
import com.sylenex.bean.User;
import com.sylenex.bean.response.UserInfoBean;
import com.sylenex.rongyun.RongContext;
import com.sylenex.util.Util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance and its inflated view are kept in static fields, so repeated tab switches
 * reuse the same list, receiver and adapter instead of rebuilding them.
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener {

	private static final String tag = "MsgFragment";
	/**
	 * Shared instance handed out by newInstance; onCreateView also overwrites it with whichever
	 * instance builds the cached view.
	 */
	private static MsgFragment msgFragment;
	private ListView listview;
	private ProgressBar pro;
	private ImageView mImageView;
	private PrivateLetterAdapter privateLetterAdapter;
	/**
	 * Backs the adapter directly, so any change here only becomes visible after the handler calls
	 * notifyDataSetChanged or rebuilds the adapter.
	 */
	public List<User> mListUser = new ArrayList<User>();
	private List<User> mListHx = new ArrayList<User>();	// 环信会话的行，排在融云会话之后
	private ImageView mImage_net, mImage_nm;
	private RelativeLayout rl_net, rl_nm;
	
	private Dialog dialog;	// 长按对话列表弹出窗
	
	/**
	 * Comma-separated RongIM target ids, in the same order as the RongIM rows at the head of
	 * mListUser; GetConvers sends it as the uid parameter.
	 */
	public String strConvers;
	
	/**
	 * Message codes: 0 rebuilds the adapter, 1 and 3 refresh it and scroll to the top, 2 shows the
	 * network error banner. Network callbacks and list code post here instead of touching views
	 * directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The empty-list placeholder is recomputed on every message, before the code-specific
			// handling, so any list change keeps it in step.
			if (mListUser.size() == 0) {
				rl_nm.setVisibility(View.VISIBLE);
			}else{
				rl_nm.setVisibility(View.GONE);
			}
			
			// Code 0 builds a new adapter around the same mListUser list instead of notifying the
			// existing one; only ResUserList sends it.
			if (msg.what == 0) {
				pro.setVisibility(View.GONE);
				mImageView.setEnabled(true);
				rl_net.setVisibility(View.GONE);
				privateLetterAdapter = new PrivateLetterAdapter(
						getActivity(), mListUser);
				listview.setAdapter(privateLetterAdapter);
			} else if(msg.what == 1){
				// Code 1 is sent after load, delete, reorder and read-state changes; selecting
				// position 0 keeps the most recently moved row in view.
				privateLetterAdapter.notifyDataSetChanged();
				listview.setSelection(0);
				pro.setVisibility(View.GONE);
				mImageView.setEnabled(true);
				rl_net.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				// The error banner replaces the empty placeholder, and the friends button stays
				// disabled until a later refresh succeeds.
				rl_net.setVisibility(View.VISIBLE);
				rl_nm.setVisibility(View.GONE);
				mImageView.setEnabled(false);
			} else if (msg.what == 3) {
				// Code 3 is handled the same way as code 1; GetOneConvers sends it after it
				// updates or inserts a single row.
				privateLetterAdapter.notifyDataSetChanged();
				listview.setSelection(0);
				pro.setVisibility(View.GONE);
				mImageView.setEnabled(true);
				rl_net.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Returns the shared instance, creating it only on the first call.
	 */
	public static MsgFragment newInstance() {
		if (msgFragment == null) {
			msgFragment = new MsgFragment();
		}
		return msgFragment;
	}
	
	// 缓存的视图
	public static View rootView = null;

	/**
	 * Views, the broadcast receiver and the first load are set up only while rootView is null.
	 * onDestroy resets it, so a later creation registers the receiver again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view field and the handler depend on this block having run, because they are only
		// assigned here.
		if (rootView == null) {
			msgFragment = this;
			rootView = getActivity().getLayoutInflater().inflate(R.layout.private_letter_fragment, null);
			
			pro = (ProgressBar) rootView.findViewById(R.id.loading_bar);
			listview = (ListView) rootView.findViewById(R.id.pull_refresh_listview);
			mImageView = (ImageView) rootView.findViewById(R.id.imageview_fanfriends);
			mImageView.setOnClickListener(this);
			
			mImage_net = (ImageView) rootView.findViewById(R.id.image_net);
			rl_net = (RelativeLayout) rootView.findViewById(R.id.rl_net);
			mImage_net.setOnClickListener(this);
			rl_net.setOnClickListener(this);
			
			mImage_nm = (ImageView) rootView.findViewById(R.id.image_not_mes);
			rl_nm = (RelativeLayout) rootView.findViewById(R.id.rl_not_mes);

			// The receiver is registered on the host activity and stays registered until onDestroy
			// unregisters it.
			IntentFilter filter_message = new IntentFilter();
			filter_message.addAction("net_disconnect");
			filter_message.addAction("new_msg_come");
			filter_message.addAction("old_msg_come");
			filter_message.addAction("read_msg_public");
			getActivity().registerReceiver(messageReceiver, filter_message);

			privateLetterAdapter = new PrivateLetterAdapter(getActivity(),
					mListUser);
			listview.setAdapter(privateLetterAdapter);
			// Loading starts before the click listeners are attached; rows only appear once the
			// handler refreshes the adapter.
			InitConversList();
			addListener();
		}
		
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}

	// 初始化listview 监听
	private void addListener() {

		// Routes a tapped row by its id: the four fixed notice ids open their own screens, rows
		// present in mListHx open the Easemob chat, and all other rows open the RongIM chat.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					// Exceptions are caught for the whole branch chain, so a row with a null id or
					// a stale position only prints a stack trace and no screen opens.
					if (mListUser.get(position).getId().equals("SomePraiseNotice")) {
						Intent intent = new Intent(getActivity(),
								PraiseNoticeActivity.class);
						intent.putExtra("uid", mListUser.get(position).getId());
						intent.putExtra("uname", mListUser.get(position)
								.getScreen_name());
						intent.putExtra("upic", mListUser.get(position)
								.getDescription());
						intent.putExtra("unread", mListUser.get(position)
								.getunRead());
						intent.putExtra("lastmid", mListUser.get(position)
								.getLastMID());
						startActivity(intent);

					} else if (mListUser.get(position).getId().equals("TodayRecommend")) {
						Intent intent = new Intent(getActivity(),
								TodayRecommandActivity.class);
						intent.putExtra("uid", mListUser.get(position).getId());
						intent.putExtra("uname", mListUser.get(position)
								.getScreen_name());
						intent.putExtra("upic", mListUser.get(position)
								.getDescription());
						intent.putExtra("unread", mListUser.get(position)
								.getunRead());
						intent.putExtra("lastmid", mListUser.get(position)
								.getLastMID());
						startActivity(intent);

					} else if (mListUser.get(position).getId().equals("CommentsNotify")) {
						Intent intent = new Intent(getActivity(),
								CommentNotificationActivity.class);
						intent.putExtra("uid", mListUser.get(position).getId());
						intent.putExtra("uname", mListUser.get(position)
								.getScreen_name());
						intent.putExtra("upic", mListUser.get(position)
								.getDescription());
						intent.putExtra("unread", mListUser.get(position)
								.getunRead());
						intent.putExtra("lastmid", mListUser.get(position)
								.getLastMID());
						startActivity(intent);
						
					}else if (mListUser.get(position).getId().equals("SystemMessages")) {
						Intent intent = new Intent(getActivity(),
								SystemMessageActivity.class);
						intent.putExtra("uid", mListUser.get(position).getId());
						intent.putExtra("uname", mListUser.get(position)
								.getScreen_name());
						intent.putExtra("upic", mListUser.get(position)
								.getDescription());
						intent.putExtra("unread", mListUser.get(position)
								.getunRead());
						intent.putExtra("lastmid", mListUser.get(position)
								.getLastMID());
						startActivity(intent);
						
					}else if (mListHx.contains(mListUser.get(position))) {
						// Easemob rows use different extra keys (personId, personName, personAvar)
						// and pass no unread count or last message id.
						Intent intent = new Intent(getActivity(),
								PrivateChatActivity.class);
						intent.putExtra("personId", mListUser.get(position).getId());
						intent.putExtra("personName", mListUser.get(position).getScreen_name());
						intent.putExtra("personAvar", mListUser.get(position).getDescription());
						startActivity(intent);

					}else {
						// RongIM rows pass the avatar URL, held in description, as upic, along
						// with the unread count and last message id used by the chat screen.
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						intent.putExtra("uid", mListUser.get(position).getId());
						intent.putExtra("uname", mListUser.get(position)
								.getScreen_name());
						intent.putExtra("upic", mListUser.get(position)
								.getDescription());
						intent.putExtra("unread", mListUser.get(position)
								.getunRead());
						intent.putExtra("lastmid", mListUser.get(position)
								.getLastMID());
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// 长按删除对话
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// The id and the row's source are captured before the dialog opens, because
				// mListUser can change while the dialog is still showing.
				final String str = mListUser.get(arg2).getId();
				// Membership in mListHx, not the id itself, decides which chat service owns the
				// conversation, so a RongIM row and an Easemob row may share an id.
				final boolean hx = mListHx.contains(mListUser.get(arg2));
				
				dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.dialog_prompt);
				TextView tv = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
				tv.setText("是否删除该对话？");
				
				dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Easemob deletion is left entirely to MainActivity, which is expected to
						// refresh this fragment; nothing is removed from mListUser here.
						if (hx) {
							((MainActivity) getActivity()).doDeletConversion(str);
							dialog.dismiss();
							return;
						}
						// Clearing the messages and removing the conversation are two separate
						// asynchronous calls, and neither result is checked before the row is
						// removed.
						MyApplication.mRongIMClient.clearMessages(Conversation.ConversationType.PRIVATE, str, new RongIMClient.ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
							}
						});
						
						MyApplication.mRongIMClient.removeConversation(Conversation.ConversationType.PRIVATE, str, new RongIMClient.ResultCallback<Boolean>() {
							
							@Override
							public void onSuccess(Boolean aBoolean) {
								
								// Only RongIM rows with the matching id are removed, so an Easemob
								// row with the same id survives.
								for (int i = 0; i < mListUser.size(); i++) {
									if (!mListHx.contains(mListUser.get(i)) && mListUser.get(i).getId().equals(str)) {
										mListUser.remove(i);
									}
								}
								handler.sendEmptyMessage(1);
							}
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								
							}
						});
						
						// Sent right away, without waiting for the removal callback, so anything
						// counting unread messages may still see the old conversation.
						Intent intent02 = new Intent();
						intent02.setAction("read_msg");
						getActivity().sendBroadcast(intent02);
						
						dialog.dismiss();
					}
				});
				
				return true;
			}
		});
		
	}

	
	/**
	 * Serializes the new-message handling in messageReceiver so that reordering and the choice to
	 * add a row happen as one step.
	 */
	private Lock lock = new ReentrantLock();
	@Override
	public void onDestroy() {
		// The receiver field is never reassigned, so this check always passes and the receiver is
		// always unregistered.
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
		
		// Clearing the static cache forces the next onCreateView to inflate again and register a
		// fresh receiver.
		rootView = null;
		super.onDestroy();
	}

	/**
	 * Handles the actions registered in onCreateView; the id extra is a RongIM target id, and only
	 * non-Easemob rows are matched.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For a new or old message, the matching row gets fresh counters from the RongIM
			// conversation and moves to the top. If no row matches, it is added through
			// AddConversList.
			if (intent.getAction().equals("new_msg_come")
					|| intent.getAction().equals("old_msg_come")) {

				lock.lock();
				try {
					boolean madd = true;
					// With rows [A, B, C] and a message for C, C is refreshed, removed at index 2
					// and reinserted at index 0, giving [C, A, B].
					for (int i = 0; i < mListUser.size(); i++) {
						if (!mListHx.contains(mListUser.get(i)) && mListUser.get(i).getId()
								.equals(intent.getExtras().getString("id"))) {
							Conversation cc = MyApplication.mRongIMClient
									.getConversation(Conversation.ConversationType.PRIVATE,
											intent.getExtras().getString("id"));
							mListUser.get(i)
									.setunRead(cc.getUnreadMessageCount());
							mListUser.get(i).setLastMID(cc.getLatestMessageId());
							mListUser.get(i).setLastmessage(RongContext
									.LastTextContext(cc.getLatestMessage()));
							mListUser.get(i).setLasttime(
											Util.ParseDate(cc.getSentTime()));

							// The loop breaks right after the move, so removing inside the loop
							// cannot skip a later element.
							User user = mListUser.get(i);
							mListUser.remove(i);
							mListUser.add(0, user);
							handler.sendEmptyMessage(1);
							madd = false;
							break;
						}
					}
					// An unknown sender is added asynchronously: the row appears only after
					// GetOneConvers receives the user's profile.
					if (madd) {
						AddConversList(intent.getExtras().getString("id"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					lock.unlock();
				}

			}else if(intent.getAction().equals("read_msg_public")){
				
				// For a read update, the counters and last message are refreshed but the row keeps
				// its position; rows with a null id, not yet filled from the server, are skipped.
				for (int i = 0; i < mListUser.size(); i++) {
					if (!mListHx.contains(mListUser.get(i)) && mListUser.get(i).getId() != null && mListUser.get(i).getId()
							.equals(intent.getExtras().getString("id"))) {
						Conversation cc = MyApplication.mRongIMClient
								.getConversation(Conversation.ConversationType.PRIVATE,
										intent.getExtras().getString("id"));
						mListUser.get(i)
								.setunRead(cc.getUnreadMessageCount());
						mListUser.get(i)
								.setLastmessage(RongContext
										.LastTextContext(cc.getLatestMessage()));
						mListUser.get(i)
								.setLasttime(
										Util.ParseDate(cc.getSentTime()));

						handler.sendEmptyMessage(1);
						break;
					}
				}
			}

		}
	};

	/**
	 * Returns the app's versionName, or an empty string when the package lookup fails; it is sent
	 * with every user info request.
	 */
	public String getVersion() {// 获取版本号

		String version = "";

		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	// 批量查询会话用户信息
	private void GetConvers() {

		// One batched request for all RongIM conversations; the reply fills id, nickname and
		// avatar into rows that InitConversList created without them.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", strConvers);
		params.put("device_type", "Android");
		params.put("versions", getVersion());

		client.post("http://w.app.example/port.php/MemberCenter/getUserInfo.html", params,
				new TextHttpResponseHandler() {
			// 请求成功
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);

							if (Integer.parseInt(response.getString("Code")) == 100) {
								JSONArray jsondata = response
										.getJSONArray("Data");

								// Rows are matched to the Data array by position, so the server
								// must return users in the order of strConvers. Taking the minimum
								// keeps a short reply from going out of range and stops a long one
								// from touching rows beyond the list.
								int count = Math.min(jsondata.length(), mListUser.size());
								for (int i = 0; i < count; i++) {
									User user = mListUser.get(i);
									user.description = jsondata.getJSONObject(i).getString("avatar"); // 用户头像地址
									user.screen_name = jsondata.getJSONObject(i).getString("nickname"); // 用户昵称
									user.id = jsondata.getJSONObject(i).getString("uid"); // 用户ID
								}
							}
							// A code other than 100 still refreshes the list, leaving rows without
							// names; only a parse failure below clears the list.
							handler.sendEmptyMessage(1);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							// A malformed Code or body empties the whole list, including any
							// Easemob rows already appended, so the placeholder appears.
							mListUser.clear();
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							mListUser.clear();
							handler.sendEmptyMessage(1);
							e.printStackTrace();
						}finally{
							pro.setVisibility(View.GONE);
						}
					}
							
					@Override
					public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
						try {
							Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
							// On a network failure the list is emptied and code 2 shows the retry
							// banner, whose button calls InitConversList again.
							mListUser.clear();
							pro.setVisibility(View.GONE);

							handler.sendEmptyMessage(2);
						} catch (Exception e) {
						}
					}
		});
	}

	// 查询单独会话用户信息
	private void GetOneConvers(final User user) {

		// Fetches the profile for one new RongIM conversation, then merges it with the counters
		// that AddConversList read locally.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", user.getId());
		params.put("device_type", "Android");
		params.put("versions", getVersion());

		client.post("http://w.app.example/port.php/MemberCenter/getUserInfo.html", params,
				new TextHttpResponseHandler() {
				final User temp = user;
				// 请求成功
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					try {
						JSONObject response = new JSONObject(responseString);

						// Only the first element of Data is used, since the request carries a
						// single uid.
						if (Integer.parseInt(response.getString("Code")) == 100) {
							JSONArray jsondata = response.getJSONArray("Data");

							// A new User is built from the reply rather than reusing temp, so the
							// id stored is the one the server returns.
							User user = new User();

							user.setunRead(temp.getunRead());
							user.description = jsondata.getJSONObject(0).getString("avatar"); // 用户头像地址
							user.screen_name = jsondata.getJSONObject(0).getString("nickname"); // 用户昵称
							user.id = jsondata.getJSONObject(0).getString("uid"); // 用户ID
							
							user.setLasttime(temp.getLasttime());
							user.setLastMID(temp.getLastMID());
							user.setLastmessage(temp.getLastmessage());

							// If a RongIM row with this id already exists, for example from a
							// second broadcast that arrived before this reply, only its message
							// fields are updated and its name and avatar stay as they are.
							if (mListUser.size() != 0) {
								for (int j = 0; j < mListUser.size(); j++) {

									if (!mListHx.contains(mListUser.get(j)) && user.getId().equals(mListUser.get(j).getId())) {

										mListUser.get(j).setunRead(user.getunRead());
										mListUser.get(j).setLastMID(user.getLastMID());
										mListUser.get(j).setLasttime(user.getLasttime());
										mListUser.get(j).setLastmessage(user.getLastmessage());

										handler.sendEmptyMessage(3);
										return;
									}
								}
							}
							// New conversations go to the top, matching the most-recent-first
							// order that the receiver keeps.
							mListUser.add(0, user);
							handler.sendEmptyMessage(3);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
											
				// A failed request is ignored, so the conversation does not appear until a later
				// message or refresh.
				@Override
				public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			}

		});
	}

	// 整合用户列表与会话信息
	public void ResUserList() {
		// Copies unread counts from the RongIM conversation list onto rows with the same id, then
		// rebuilds the adapter through code 0.
		for (int i = 0; i < mListUser.size(); i++) {

			// The conversation list is fetched again for every row, and a null list stops the
			// method before the handler is notified.
			mListConversation = MyApplication.mRongIMClient
					.getConversationList();
			if (mListConversation == null) {
				return;
			}

			for (int j = 0; j < mListConversation.size(); j++) {
				if (mListConversation.get(j).getTargetId()
						.equals(mListUser.get(i).id)) {
					mListUser.get(i).setunRead(
							mListConversation.get(j).getUnreadMessageCount());
				}
			}
		}
		// Code 0 replaces the adapter, unlike the notify-only codes used elsewhere.
		handler.sendEmptyMessage(0);
	}

	// 添加一条新会话
	public void AddConversList(String uid) {

		// Reads the conversation synchronously from the RongIM client; the returned value is used
		// without a null check.
		Conversation cc = MyApplication.mRongIMClient
				.getConversation(Conversation.ConversationType.PRIVATE, uid);

		User user = new User();
		user.setLasttime(Util.ParseDate(cc.getSentTime()));
		user.setunRead(cc.getUnreadMessageCount());
		user.setLastMID(cc.getLatestMessageId());
		user.setLastmessage(RongContext.LastTextContext(cc.getLatestMessage()));
		user.setId(uid);
		// The row is not added here; GetOneConvers inserts it once the profile arrives.
		GetOneConvers(user);
	}

	// 初始化会话列表
	public List<Conversation> mListConversation; 
	
	/**
	 * Full reload: clears mListUser, rebuilds the RongIM rows, starts the batched profile request
	 * and appends the Easemob rows. It is used at startup, on refreshView and on network retry.
	 */
	public void InitConversList() {
		
		try {
			// The spinner stays visible until a handler message or the GetConvers callback hides
			// it.
			pro.setVisibility(View.VISIBLE);
			
			mListConversation = MyApplication.mRongIMClient
					.getConversationList();
			// Cleared before rebuilding, so rows from an earlier load never mix with the new ones.
			mListUser.clear();
			
			if (mListConversation == null) {
				handler.sendEmptyMessage(1);
			} else {
				if (mListConversation.size() != 0) {
					strConvers = "";
					for (int i = 0; i < mListConversation.size(); i++) {

						// These rows carry message data only; their ids, names and avatars come
						// later from GetConvers, matched by position.
						User user = new User();
						user.setLasttime(Util.ParseDate(mListConversation.get(i).getSentTime()));
						user.setunRead(mListConversation.get(i).getUnreadMessageCount());
						user.setLastMID(mListConversation.get(i).getLatestMessageId());
						user.setLastmessage(RongContext.LastTextContext(mListConversation.get(i).getLatestMessage()));

						// For targets x, y, z this produces "x,y,z", with no leading or trailing
						// comma.
						if (i == 0) {
							strConvers = mListConversation.get(i).getTargetId();
						} else {
							strConvers = strConvers+ "," +mListConversation.get(i).getTargetId();
						}
						mListUser.add(user);
					}

					// The request runs asynchronously, so AddHxConversList below appends the
					// Easemob rows before the profiles arrive.
					GetConvers();
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			// Runs whether or not RongIM has conversations, and any exception in the whole reload
			// is silently swallowed.
			AddHxConversList();
		} catch (Exception e) {

		}
	}

	// 环信会话：MainActivity保存的会话列表，新的在前，昵称和头像取自userInfoMap
	public void AddHxConversList() {
		// Assumes the host is MainActivity, since it both stores the sorted list and supplies
		// userInfoMap.
		MainActivity main = (MainActivity) getActivity();
		List<EMConversation> converlist = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are skipped, which also guarantees that
			// getLastMessage has a message to sort and display.
			if (conversation.getMsgCount() > 0) {
				converlist.add(conversation);
			}
		}
		// Sorted newest first: last message times 200 and 100 compare as Long.compare(100, 200),
		// which is negative, so the one at 200 comes first.
		Collections.sort(converlist, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				// Uses Long.compare rather than subtracting, so large time differences cannot
				// overflow the int result.
				return Long.compare(c2.getLastMessage().getMsgTime(), c1.getLastMessage().getMsgTime());
			}
		});
		main.setMsgContactList(converlist);

		mListHx.clear();
		// Rows are built from MainActivity's stored list, and mListHx is cleared first so repeated
		// reloads don't duplicate them.
		for (EMConversation conversation : main.getConverList()) {
			EMMessage message = conversation.getLastMessage();
			UserInfoBean info = main.userInfoMap.get(conversation.getUserName());
			User user = new User();
			user.setId(conversation.getUserName());
			// Without a cached profile the row keeps only its id, so the adapter shows no nickname
			// or avatar for it.
			if (info != null) {
				user.screen_name = info.getNickname();
				user.description = info.getAvatar();
			}
			user.setunRead(conversation.getUnreadMsgCount());
			// Text messages show their body; every other message type is shown with the fixed
			// image label.
			user.setLastmessage(message.getType() == EMMessage.Type.TXT ? ((TextMessageBody) message.getBody()).getMessage() : "图片消息");
			user.setLasttime(Util.ParseDate(message.getMsgTime()));
			mListHx.add(user);
		}
		mListUser.addAll(mListHx);
	}
	
	// MainActivity：会话有变化（或融云刚连上）时重新载入会话列表
	@Override
	public void refreshView(boolean flag) {
		// Skipped until onCreateView has built the views, because InitConversList uses the
		// progress bar.
		if (rootView != null) {
			InitConversList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The broadcast is sent only after the conversation list has been read at least once.
		if (mListConversation != null) {
			Intent intent = new Intent();
			intent.setAction("read_msg");
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.image_net:
			// Retry happens only while MyApplication reports a connection; otherwise the tap does
			// nothing and the banner stays.
			if (MyApplication.mboolNetconnect) {
				pro.setVisibility(View.VISIBLE);
				rl_net.setVisibility(View.GONE);
				InitConversList();
			}
			break;
			
		case R.id.imageview_fanfriends:
			Intent intent = new Intent(getActivity(), MyFriendsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
