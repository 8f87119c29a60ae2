/*
 * Keeps one process-wide instance, created lazily, that screens reach through getInstance. Chat
 * screens register with pushActivity and unregister with popActivity. The Notifier, an inner
 * class, reads that list and the application context captured on push. From them it decides
 * between playing a tone and posting a notification. Each push needs a matching pop, or the
 * notifier keeps treating that screen as in front.
 */
package com.sylenex.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat session state shared by the screens: the Huanxin flags, the command-event listener, the
 * chat screens in the foreground and the new-message notifier.
 */
public class AppManager {
	private static AppManager instance;

	/** The account logged in on another device. */
	public boolean isConflict = false;
	/** The account was locked by an administrator. */
	public boolean isBeLocked = false;
	/** Sending chat messages is locked. */
	public boolean locked = false;

	private DataCallback cmdEventListener;
	/**
	 * Each screen appears at most once; the list is only used to tell whether any chat screen is
	 * in front.
	 */
	private final List<Activity> activityStack = new ArrayList<Activity>();
	private Context appContext;
	private Notifier notifier;

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void setCmdEventListener(DataCallback listener) {
		cmdEventListener = listener;
	}

	/**
	 * A chat screen came to the foreground.
	 */
	public void pushActivity(Activity activity) {
		// The application context is kept rather than the activity, so the notifier still works
		// after every screen has left.
		appContext = activity.getApplicationContext();
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * A chat screen left the foreground.
	 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Notifier getNotifier() {
		if (notifier == null) {
			notifier = new Notifier();
		}
		return notifier;
	}

	/**
	 * Tells the user about new messages: a tone and vibration while a chat screen is in front,
	 * otherwise a notification that opens the app.
	 */
	public class Notifier {
		private static final int NOTIFY_ID = 0x0501;
		private static final String CHANNEL_ID = "new_message";
		/**
		 * Counts messages since the last tone, so the notification text grows: three messages in
		 * the background show 您有3条新消息.
		 */
		private int newMsgCount = 0;

		public void onNewMsg(EMMessage message) {
			// Before the first pushActivity there is no context, and messages are dropped
			// silently.
			if (message == null || appContext == null) {
				return;
			}
			if (!activityStack.isEmpty()) {
				viberateAndPlayTone(message);
				return;
			}
			newMsgCount++;
			NotificationManager manager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From API 26 a notification must name a channel. Creating an existing channel again
			// does nothing, so this can run on every message.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(appContext, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(appContext);
			}
			Intent intent = appContext.getPackageManager()
					.getLaunchIntentForPackage(appContext.getPackageName());
			builder.setSmallIcon(appContext.getApplicationInfo().icon)
					.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
					.setContentText("您有" + newMsgCount + "条新消息")
					.setAutoCancel(true);
			// The launch intent can be null, and then the notification has no tap action.
			if (intent != null) {
				builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			// The fixed id makes each new notification replace the previous one rather than stack
			// up.
			manager.notify(NOTIFY_ID, builder.build());
		}

		public void viberateAndPlayTone(EMMessage message) {
			if (message == null || appContext == null) {
				return;
			}
			// A tone means a chat screen is in front, so the background count starts over.
			newMsgCount = 0;
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && vibrator.hasVibrator()) {
				// Pattern in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120; -1 plays it
				// once without repeating.
				vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
			}
			Ringtone ringtone = RingtoneManager.getRingtone(appContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}
