/*
 * Listens for the system DownloadManager's completion broadcast through a one-off receiver
 * registered on the application context. Each broadcast's download id is looked up, and only a
 * download whose source URI equals apkUrl is handled. The receiver then unregisters itself and
 * either reports failure or starts the package installer on the saved file. Other completed
 * downloads are ignored and the receiver keeps waiting.
 */
package com.sylenex.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Updates the app to a new version: while service/UpdataService downloads the APK, this tells the
 * user and, when the download of that address has finished, opens the installer on the file.
 */
public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		// The application context outlives the calling screen, so the receiver can stay registered
		// until the download finishes.
		mContext = context.getApplicationContext();
	}

	/** apkUrl: the address UpdataService was given. */
	public void AppUpdate(final String apkUrl) {
		Toast.makeText(mContext, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The id is -1 when the broadcast carries none; the query then matches no row,
				// moveToFirst fails, and nothing happens.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
				if (cursor == null) {
					return;
				}
				try {
					if (!cursor.moveToFirst() || !apkUrl.equals(
							cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
						return; // another download
					}
					// Unregistered only once the matching download is seen, whether it succeeded
					// or failed, so the receiver acts at most once per AppUpdate call.
					context.unregisterReceiver(this);
					if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
						Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// COLUMN_LOCAL_URI holds a URI string, so it is parsed as a URI rather than
					// used as a file path.
					String file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.parse(file), "application/vnd.android.package-archive");
					// NEW_TASK is needed because this context is not an Activity; the read grant
					// lets the installer open the file.
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(install);
				} finally {
					cursor.close();
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The download manager is another app: from Android 13 on its broadcast needs an exported receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter);
		}
	}
}
