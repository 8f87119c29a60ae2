/*
 * Shows system notifications held by the IM client for one user; the user id, the unread count and
 * lastmid come from the starting intent. InitData loads the latest messages, turns each
 * SystemMessage content into a SystemmesItem and stores the items in reverse order in msgList. It
 * then signals mHandler to create the adapter on the first load and only refresh it afterwards. A
 * long press asks for confirmation, deletes the matching message by id and reloads through
 * InitData. When the screen is destroyed, it broadcasts "read_msg_public" with the user id.
 */
package com.sylenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.adapter.SysMesAdapter;
import com.sylenex.bean.SystemmesItem;
import com.sylenex.rongyun.SystemMessage;
import com.sylenex.util.Util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：系统通知
 */
public class SystemMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private String tag = "SystemMessageActivity";

	/**
	 * 和msg进行关联的数据
	 */

	private List<SystemmesItem> msgList = new ArrayList<SystemmesItem>();
	private SysMesAdapter mAdapter;

	private LinearLayout back_ll;
	private ListView mListView;

	private int unread;//未读消息数
	private int lastmid;
	private String userid;

	private Dialog dialog;

	/**
	 * Raw messages in the client's order; msgList holds the same items reversed, and InitData
	 * rebuilds both together so their indices stay in step.
	 */
	private List<io.rong.imlib.model.Message> mListMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmes);

		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listview);
		if (getIntent().getStringExtra("uid") != null) {
			userid = getIntent().getStringExtra("uid");
			unread = getIntent().getIntExtra("unread", 0);
			// lastmid is later passed to getLatestMessages as the number of messages to load.
			lastmid = getIntent().getIntExtra("lastmid", 0);
		} else {
			Toast.makeText(SystemMessageActivity.this, "用户信息出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		InitData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// tab值：NoProcessing、NativeJumpTopic、WebJumpTopic、JumpPage，暂未处理
		if (msgList.get(position).getTab().equals("NoProcessing")) {
		} else if (msgList.get(position).getTab().equals("NativeJumpTopic")) {
		} else if (msgList.get(position).getTab().equals("WebJumpTopic")) {
		} else if (msgList.get(position).getTab().equals("JumpPage")) {
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// msgList按倒序存放，需换算回mListMessage中的下标
		final int messageId = mListMessage.get(mListMessage.size() - 1 - position).getMessageId();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_prompt);
		TextView title = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		title.setText("是否删除该条信息？");
		dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] i = {messageId};
				// Deletion is asynchronous: the list reloads only once the client reports success,
				// while the dialog closes right away.
				MyApplication.mRongIMClient.deleteMessages(i, new RongIMClient.ResultCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean aBoolean) {
						InitData();
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {

					}
				});
				dialog.dismiss();
			}
		});
		return true;
	}

	public void InitData() {
		// Loads up to lastmid recent messages from the private conversation with userid.
		mListMessage = MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, lastmid);
		msgList.clear();
		if (mListMessage != null) {
			for (int i = 0; i < mListMessage.size(); i++) {
				SystemmesItem pItem = new SystemmesItem();
				// Every message content is cast to SystemMessage, so this conversation is expected
				// to hold only that type.
				SystemMessage pMessage = (SystemMessage) mListMessage.get(i).getContent();
				pItem.setTimestamp(Util.ParseDate(mListMessage.get(i).getSentTime()));
				pItem.setContent(pMessage.getContent());
				pItem.setTab(pMessage.getTab());
				pItem.setTabname(pMessage.getTabname());
				pItem.setUrl(pMessage.getUrl());
				// Inserting at index 0 reverses the client's order, which is why onItemLongClick
				// maps positions back.
				msgList.add(0, pItem);
			}
			// mFirst separates the first load, which needs a new adapter, from later reloads,
			// which only notify the existing one.
			if (mFirst) {
				mHandler.sendEmptyMessage(0);
				mFirst = false;
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} else {
			// A null result still creates an adapter, over the now empty msgList.
			mHandler.sendEmptyMessage(0);
		}
	}

	private boolean mFirst = true;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mAdapter = new SysMesAdapter(SystemMessageActivity.this, msgList);
				mListView.setAdapter(mAdapter);
			} else if (msg.what == 1) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.setAction("read_msg_public");
		intent.putExtra("id", userid);
		// Sent on every destroy, including when no uid was supplied, so that receivers can mark
		// this user's notifications as read.
		sendBroadcast(intent);
		super.onDestroy();
	}
}
