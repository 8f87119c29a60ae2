/*
 * Lists praise notifications, newest first; they are stored as private messages in the IM client's
 * conversation with the user id from the intent. InitData reloads the messages, turns each
 * PraiseNoticeMessage into a PraiseItem and signals mHandler. The handler builds the adapter on
 * the first load and only refreshes it after that. Tapping an item opens its detail screen, and a
 * long press asks for confirmation, deletes that message and reloads. Closing the screen
 * broadcasts that this conversation was read.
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

import com.sylenex.adapter.PraiseAdapter;
import com.sylenex.bean.PraiseItem;
import com.sylenex.rongyun.PraiseNoticeMessage;
import com.sylenex.util.Util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class PraiseNoticeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, 
	AdapterView.OnItemLongClickListener {
	private String tag = "PraiseNoticeActivity";
	private LinearLayout back_ll;// 返回
	private ListView mListView;
	private String userid;
	private PraiseAdapter praiseAdapter;
	private List<PraiseItem> msgList = new ArrayList<PraiseItem>();
	private List<io.rong.imlib.model.Message> mListMessage;
	private List<io.rong.imlib.model.Message> mMessageContents;
	/**
	 * Stays true until the first non-null load and decides whether mHandler creates the adapter or
	 * only refreshes it.
	 */
	private boolean mFirst = true;
	/**
	 * Passed unchanged as the last argument of every getLatestMessages call.
	 */
	private int lastmid;
	private int unread;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praisenoticy);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		// Without a uid, the screen shows an error toast and finishes.
		if (getIntent().getStringExtra("uid") != null) {
			userid = getIntent().getStringExtra("uid");
			unread = getIntent().getIntExtra("unread", 0);
			lastmid = getIntent().getIntExtra("lastmid", 0);
		} else {
			Toast.makeText(this, "用户信息出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		mMessageContents = MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, lastmid);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		InitData();
	}

	/**
	 * Created with the activity on the main thread, so the adapter changes it makes run there,
	 * whichever thread calls InitData.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				praiseAdapter = new PraiseAdapter(PraiseNoticeActivity.this, msgList);
				mListView.setAdapter(praiseAdapter);
			} else if (msg.what == 1) {
				// Message 1 relies on the adapter built by an earlier message 0; InitData sends 1
				// only after mFirst has been cleared.
				praiseAdapter.notifyDataSetChanged();
			}

		}
	};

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
		Intent intent = new Intent();
		intent.setClass(this, DetailActivity.class);
		// Row positions index msgList directly, and msgList holds the messages in reverse order.
		intent.putExtra("tid", msgList.get(position).getTid());
		intent.putExtra("isPraise", true);
		startActivity(intent);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// msgList is filled in reverse order of mListMessage
		final int messageId  = mListMessage.get(mListMessage.size() - 1 - position).getMessageId();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_prompt);
		((TextView)dialog.getWindow().findViewById(R.id.tv_title)).setText("是否删除该条信息？");
		dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] messageIds = new int[1];
				messageIds[0] = messageId;
				// Only a successful delete reloads the list; on error the list stays as it was.
				MyApplication.mRongIMClient.deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
						InitData();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
					
				});
				dialog.dismiss();
			}
		});
		return true;
	}

	public void InitData() {
		mListMessage = MyApplication.mRongIMClient.getLatestMessages(Conversation.ConversationType.PRIVATE, userid, lastmid);
		msgList.clear();
		if (mListMessage != null) {
			for (int i = 0; i < mListMessage.size(); i++) {
				PraiseItem pItem = new PraiseItem();
				// Every message in the conversation is cast to PraiseNoticeMessage, and its sent
				// time is formatted through Util.ParseDate.
				PraiseNoticeMessage pMessage = (PraiseNoticeMessage) mListMessage.get(i).getContent();
				pItem.setDate(Util.ParseDate(mListMessage.get(i).getSentTime()));
				pItem.setHeadImg(pMessage.getAva());
				pItem.setName(pMessage.getNickname());
				pItem.setTid(pMessage.getTid());
				pItem.setUid(pMessage.getUid());
				// Inserting at 0 reverses the fetched order, so the last message in mListMessage
				// becomes the first row.
				msgList.add(0, pItem);
			}
			if (mFirst) {
				mHandler.sendEmptyMessage(0);
				mFirst = false;
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} else {
			// A null result leaves msgList empty and sends message 0, so a fresh adapter with no
			// rows is set and mFirst stays true.
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		// Sends read_msg_public carrying the conversation's user id before the activity is torn
		// down.
		intent.setAction("read_msg_public");
		intent.putExtra("id", userid);
		sendBroadcast(intent);
		super.onDestroy();
	}
}
