/*
 * Lists the comment notifications from one RongIM private conversation, whose target id is the
 * "uid" extra, and lets the user open or delete them. InitData fetches the latest messages,
 * passing lastmid as the third argument. It keeps only CommentsNotifyMessage contents and turns
 * them into CommentlItem rows in reverse of the fetched order. mHandler builds the adapter on
 * message 0 and refreshes it on message 1. A long press maps the row back to a RongIM message id,
 * deletes that message and reloads the list. Closing the screen always sends a "read_msg_public"
 * broadcast with the conversation id.
 */
package com.sylenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylenex.adapter.CommentAdapter;
import com.sylenex.bean.CommentlItem;
import com.sylenex.rongyun.CommentsNotifyMessage;
import com.sylenex.util.Util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CommentNotificationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private String tag = "CommentNotificationActivity";

	private LinearLayout back_ll;
	/**
	 * This same list object is handed to the adapter, so later clears and refills in InitData
	 * reach the adapter through notifyDataSetChanged.
	 */
	private List<CommentlItem> msgList = new ArrayList<CommentlItem>();
	private List<io.rong.imlib.model.Message> mListMessage;
	private ListView mListView;
	private CommentAdapter mAdapter;
	private String userid;
	private int unread;
	private int lastmid;
	private Dialog dialog;
	private boolean mFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentnoticy);
		
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		
		if(getIntent().getStringExtra("uid")!=null)
		{
			this.userid = getIntent().getStringExtra("uid");
			// unread and lastmid default to 0 when those extras are missing.
			this.unread=getIntent().getIntExtra("unread", 0);
			this.lastmid = getIntent().getIntExtra("lastmid", 0);		
			Log.e(tag, "lastmid:"+lastmid+" unread:"+unread);
		}else{
			Toast.makeText(this, "用户信息出错", Toast.LENGTH_SHORT).show();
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
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Web "0" opens the native DetailActivity and any other value opens DetailWebViewActivity.
		// Both pass pmid as "pid" unless pmid is "0", in which case they pass pid.
		if(msgList.get(pos).getWeb().equals("0")){
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			intent.putExtra("isComment", true);
			intent.putExtra("tid", msgList.get(pos).getTid());
			Log.e("dev", "1111-----" + msgList.get(pos).getPid());
			Log.e("dev", "2222-----" + msgList.get(pos).getPmid());
			if(msgList.get(pos).getPmid().equals("0")){
				intent.putExtra("pid", msgList.get(pos).getPid());
			}else{
				intent.putExtra("pid", msgList.get(pos).getPmid());
			}
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, DetailWebViewActivity.class);
			intent.putExtra("isComment", true);
			intent.putExtra("tid", msgList.get(pos).getTid());
			Log.e("dev", "1111-----" + msgList.get(pos).getPid());
			Log.e("dev", "2222-----" + msgList.get(pos).getPmid());
			if(msgList.get(pos).getPmid().equals("0")){
				intent.putExtra("pid", msgList.get(pos).getPid());
			}else{
				intent.putExtra("pid", msgList.get(pos).getPmid());
			}
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// The message id is read now, while position still matches the displayed row, so the
		// dialog's callback deletes the message that was long-pressed.
		final int messageId = commentMessageId(position);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_prompt);

		TextView tv_title = (TextView) dialog.getWindow().findViewById(
				R.id.tv_title);
		tv_title.setText("是否删除该条信息？");

		dialog.getWindow().findViewById(R.id.tv_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.tv_sure)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int[] messageIds = { messageId };
						MyApplication.mRongIMClient.deleteMessages(messageIds,
								new RongIMClient.ResultCallback<Boolean>() {

									@Override
									public void onSuccess(Boolean arg0) {
										InitData();
									}

									// Errors are ignored, so on failure the list is not reloaded
									// and the row stays.
									@Override
									public void onError(RongIMClient.ErrorCode arg0) {
									}

								});
						dialog.dismiss();

					}
				});

		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	/**
	 * Walks mListMessage from the end and counts only CommentsNotifyMessage entries. This matches
	 * msgList, which InitData fills by prepending. Because of short-circuit evaluation, position
	 * drops only on comment messages. Example: for [C1, X, C2, C3] the list shows C3, C2, C1, and
	 * position 1 passes C3, turning position into 0, then returns C2's id. A position past the
	 * last comment returns 0.
	 */
	private int commentMessageId(int position) {
		for (int i = mListMessage.size() - 1; i >= 0; i--) {
			if (mListMessage.get(i).getContent() instanceof CommentsNotifyMessage && position-- == 0) {
				return mListMessage.get(i).getMessageId();
			}
		}
		return 0;
	}

	public void InitData() {
		mListMessage = MyApplication.mRongIMClient.getLatestMessages(
				Conversation.ConversationType.PRIVATE, this.userid, lastmid);
		msgList.clear();
		if(mListMessage!=null){
			for (int i = 0; i < mListMessage.size(); i++) {
				if(mListMessage.get(i).getContent() instanceof CommentsNotifyMessage)
				{
					CommentlItem pItem = new CommentlItem();
					CommentsNotifyMessage pMessage = (CommentsNotifyMessage) mListMessage
							.get(i).getContent();

					pItem.setAddtime(Util.ParseDate(mListMessage.get(i).getSentTime()));
					pItem.setTid(pMessage.getTid());
					pItem.setContent(pMessage.getContent());
					pItem.setFcontent(pMessage.getFcontent());
					pItem.setNickname(pMessage.getNickname());
					pItem.setUavatar(pMessage.getUavatar());
					pItem.setPid(pMessage.getPid());
					pItem.setSiteid(pMessage.getSiteid());
					pItem.setSource(pMessage.getSource());
					pItem.setUid(pMessage.getUid());
					pItem.setWeb(pMessage.getWeb());
					pItem.setPmid(pMessage.getPmid());
					Log.e(tag,
							"pMessage.getPmid():" + pMessage.getPmid()
									+ " pMessage.getPid():" + pMessage.getPid());
					// Inserting at index 0 reverses the fetched order: fetched A, B, C are shown
					// as C, B, A.
					msgList.add(0, pItem);
				}
			}
			// The first successful load creates the adapter and later loads, such as after a
			// deletion, only refresh it.
			if (mFirst) {
				mHandler.sendEmptyMessage(0);
				mFirst = false;
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}else{
			// A null result still creates an adapter, over the now empty msgList, so the list view
			// is always set.
			mHandler.sendEmptyMessage(0);
		}
		
		
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mAdapter = new CommentAdapter(CommentNotificationActivity.this, msgList);
				mListView.setAdapter(mAdapter);
			}else if(msg.what == 1){
				mAdapter.notifyDataSetChanged();						
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// This broadcast is sent on every destroy, including when the screen closed because "uid"
		// was missing, in which case the id extra is null.
		Intent intent=new Intent();
		intent.setAction("read_msg_public");
		intent.putExtra("id", this.userid);
		sendBroadcast(intent);
		super.onDestroy();
	}

}
