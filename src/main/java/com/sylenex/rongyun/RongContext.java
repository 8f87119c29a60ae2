/*
 * Bridges the instant-messaging client to the rest of the app. It receives message, push and
 * connection callbacks and turns them into app-wide broadcasts, keeps a static connection flag,
 * and supplies storage paths and a short preview text for messages. One shared instance is reached
 * through getInstance. init must supply a Context before any callback, broadcast or
 * internal-storage lookup runs, since all of them use mContext. registerReceiveMessageListener
 * hooks the instance into the client, after which onChanged and onReceived drive the broadcasts.
 */
package com.sylenex.rongyun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.sylenex.activity.MainActivity;
import com.sylenex.MyApplication;
import com.sylenex.R;
import com.sylenex.util.Util;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class RongContext implements RongIMClient.OnReceiveMessageListener,
		RongIMClient.OnReceivePushMessageListener,
		RongIMClient.ConnectionStatusListener {

	private static final String TAG = "RongContext";
	private static final String NOMEDIA = ".nomedia";

	public RongIMClient mRongIMClient;

	/**
	 * Static, so it holds the last status handled. It is true after CONNECTED and false after a
	 * kick or any status other than CONNECTED or DISCONNECTED; DISCONNECTED leaves it unchanged.
	 */
	public static boolean mState = false;

	public Message mMessage;

	private static RongContext self = null;

	public String userId;

	/**
	 * Creates the instance lazily on first call; the Context constructor also replaces the shared
	 * instance, so whichever ran last is returned.
	 */
	public static RongContext getInstance() {
		if (self == null)
			self = new RongContext();
		return self;
	}

	public RongContext() {

	}

	/**
	 * Makes this object the one getInstance returns; the context argument is not stored, so init
	 * is still required.
	 */
	public RongContext(Context context) {
		self = this;
	}

	public void init(Context _context) {
		mContext = _context;

	}

	public Context mContext;
	private String mResourceDir;
	private ThreadFactory mThreadFactory;
	private BlockingQueue<Runnable> mWorkQueue;
	ThreadPoolExecutor mExecutor;
	private SharedPreferences sharedPreferences;

	/**
	 * Once any path is cached it is returned as is, so later _type values are ignored: after
	 * getFileSysDir("a"), getFileSysDir("b") still returns the "a" path. The private
	 * getResourceDir(Context) fills the same cache.
	 */
	public String getFileSysDir(String _type) {
		if (!TextUtils.isEmpty(mResourceDir))
			return mResourceDir;
		File path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory();
		} else
			path = mContext.getFilesDir();
		File file = new File(path, _type);
		createDirectory(file);
		mResourceDir = file.getAbsolutePath();
		return mResourceDir;
	}

	/**
	 * Acts only when the directory is missing: it tries mkdirs, logs the state of the directory
	 * and its two parent levels, then adds a .nomedia file so media scanners skip the folder. It
	 * throws if the directory or the .nomedia file still does not exist, which leaves the caller's
	 * cache unset.
	 */
	private static final void createDirectory(File storageDirectory) {
		if (!storageDirectory.exists()) {
			Log.e(TAG,
					"Trying to create storageDirectory: "
							+ storageDirectory.mkdirs());
			Log.e(TAG, "Exists: " + storageDirectory + " "
					+ storageDirectory.exists());
			Log.e(TAG, "State: " + Environment.getExternalStorageState());
			Log.e(TAG, "Isdir: " + storageDirectory + " "
					+ storageDirectory.isDirectory());
			Log.e(TAG, "Readable: " + storageDirectory + " "
					+ storageDirectory.canRead());
			Log.e(TAG, "Writable: " + storageDirectory + " "
					+ storageDirectory.canWrite());

			File tmp = storageDirectory.getParentFile();
			Log.e(TAG, "Exists: " + tmp + " " + tmp.exists());
			Log.e(TAG, "Isdir: " + tmp + " " + tmp.isDirectory());
			Log.e(TAG, "Readable: " + tmp + " " + tmp.canRead());
			Log.e(TAG, "Writable: " + tmp + " " + tmp.canWrite());

			tmp = tmp.getParentFile();
			Log.e(TAG, "Exists: " + tmp + " " + tmp.exists());
			Log.e(TAG, "Isdir: " + tmp + " " + tmp.isDirectory());
			Log.e(TAG, "Readable: " + tmp + " " + tmp.canRead());
			Log.e(TAG, "Writable: " + tmp + " " + tmp.canWrite());

			File nomediaFile = new File(storageDirectory, NOMEDIA);

			if (!nomediaFile.exists()) {
				try {
					Log.e(TAG, "Created file: " + nomediaFile + " "
							+ nomediaFile.createNewFile());
				} catch (IOException e) {
					Log.e(TAG,
							"Unable to create .nomedia file for some reason.",
							e);
					throw new IllegalStateException(
							"Unable to create nomedia file.");
				}
			}

			if (!storageDirectory.isDirectory() || !nomediaFile.exists()) {
				throw new RuntimeException(
						"Unable to create storage directory and nomedia file.");
			}
		}
	}

	public String getResourceDir() {
		return mResourceDir;
	}

	/**
	 * Uses the app's folder under external storage when mounted, else internal files, creates a
	 * RongCloud subfolder if absent, and caches its path for getResourceDir() and getFileSysDir.
	 */
	private final File getResourceDir(Context paramContext) {
		File localObject;
		String rootDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File localFile = Environment.getExternalStorageDirectory();
			rootDir = localFile + "/Android/data/"
					+ paramContext.getPackageName();
			localObject = new File(rootDir);
		} else {
			localObject = paramContext.getFilesDir();
		}
		File mediaStorageDir = new File(localObject, "RongCloud");
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		mResourceDir = mediaStorageDir.getPath();
		return mediaStorageDir;
	}

	public void setRongIMClient(RongIMClient client) {
		mRongIMClient = client;

	}

	public void registerReceiveMessageListener() {
		RongIMClient.setOnReceiveMessageListener(this);
		RongIMClient.setOnReceivePushMessageListener(this);
		RongIMClient.setConnectionStatusListener(this);
	}

	@Override
	public void onChanged(ConnectionStatus status) {
		Log.e(TAG, "onChanged:" + status);
		// Statuses are compared by their string names, so only these exact names take the special
		// branches.
		if (status.toString().equals("CONNECTED")) {
			mState = true;
		} else if (status.toString().equals("KICKED_OFFLINE_BY_OTHER_CLIENT")) {
			// 账号被另一个客户端踢掉
			mState = false;
			Intent intent = new Intent();
			intent.setAction("other_client");
			mContext.sendBroadcast(intent);
		} else if (status.toString().equals("DISCONNECTED")) {
			Log.d("xxx", "---DISCONNECTED---");
			Log.d("xxx", "---getUserStateing---" + MyApplication.getUserStateing);
			// Broadcasts at most once while getUserStateing stays true, and only when a user id is
			// stored; nothing here resets the flag.
			if (!MyApplication.getUserStateing
					&& Util.getUid(mContext) != null) {
				MyApplication.getUserStateing = true;
				// 发送一个“用户登录状态改变”的广播
				Intent intent = new Intent("user_state_changed");
				mContext.sendBroadcast(intent);
			}
		} else {
			mState = false;
		}
	}

	@Override
	public boolean onReceived(Message message, int left) {
		Log.e(TAG, "ooo111");
		Intent localintent = new Intent();
		localintent.setAction("new_msg_come");
		localintent.putExtra("mcr", message);
		localintent.putExtra("id", message.getTargetId());
		mContext.sendBroadcast(localintent);
		return false;
	}

	/**
	 * 生成消息的摘要文字，较长的内容截取前15个字符
	 */
	public static String LastTextContext(MessageContent message) {
		String mContent;

		// Text longer than 15 characters keeps its first 15 plus "...", so a 20-character message
		// becomes 18 characters while one of exactly 15 stays whole. Recommended and system
		// messages are cut the same way, and like and reply notices show the sender's nickname
		// instead.
		if (message instanceof TextMessage) {
			if (((TextMessage) message).getContent().length() > 15) {
				mContent = ((TextMessage) message).getContent().substring(0,
						15)
						+ "...";
			} else {
				mContent = ((TextMessage) message).getContent();
			}
		} else if (message instanceof ImageMessage) {
			mContent = "图片消息";
		} else if (message instanceof TodayRecommendedMessage) { // 今日推荐消息
			if (((TodayRecommendedMessage) message).getContent().length() > 15) {
				mContent = ((TodayRecommendedMessage) message).getContent()
						.substring(0, 15);
				mContent += "...";
			} else {
				mContent = ((TodayRecommendedMessage) message).getContent();
			}
		} else if (message instanceof PraiseNoticeMessage) { // 点赞消息
			mContent = ((PraiseNoticeMessage) message).getNickname() + "赞了我";
		} else if (message instanceof CommentsNotifyMessage) {
			mContent = ((CommentsNotifyMessage) message).getNickname()
					+ "回复了我";
		} else if (message instanceof SystemMessage) {
			if (((SystemMessage) message).getContent().length() > 15) {
				mContent = ((SystemMessage) message).getContent().substring(0,
						15);
				mContent += "...";
			} else {
				mContent = ((SystemMessage) message).getContent();
			}

		} else {
			mContent = "其他消息";
		}
		return mContent;
	}

	/**
	 * Only logs the push and returns false, sending no broadcast or notification.
	 */
	@Override
	public boolean onReceivePushMessage(PushNotificationMessage msg) {
		Log.e(TAG, "onReceived-push:" + msg.getPushContent() + "  "
				+ msg.getTargetId());
		return false;
	}

	private void showNotification(String title, String content, String id,
			Context context, int mNotificationId) {
		// Cancels any notification with the same id first so the new one replaces it. Request code
		// 0 with FLAG_UPDATE_CURRENT makes these notifications share one PendingIntent whose "uid"
		// extra takes the latest value. Any failure is only printed.
		try {
			NotificationManager nManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(mNotificationId);
			Notification.Builder builder = new Notification.Builder(context);
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("uid", id);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setTicker(content);
			builder.setContentTitle(title);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setContentText(content);
			android.app.Notification notification = builder.getNotification();
			nManager.notify(mNotificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
