/*
 * Each start queues at most one DownloadManager request and then stops the service; nothing binds
 * to it, so onBind returns null.
 */
package com.sylenex.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Downloads a new version of the app: the APK at the "url" extra goes to the system download
 * manager, which shows the progress in the notification bar and keeps going when the app is
 * closed. util/UpdateManager installs the file once it is there.
 */
public class UpdataService extends Service {

	/** Name of the downloaded APK in the public Download folder. */
	public static final String APK_NAME = "sylenex.apk";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null; then, as with a missing or empty url, nothing is queued.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle("生活范");
			request.setDescription("正在下载新版本");
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The APK is saved under the public Downloads folder with the fixed APK_NAME.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_NAME);
			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		}
		// stopSelf(startId) stops only when no later start is pending, so overlapping starts each
		// queue their own download.
		stopSelf(startId);
		// If the process dies the service is not restarted; the queued download belongs to
		// DownloadManager and goes on.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
