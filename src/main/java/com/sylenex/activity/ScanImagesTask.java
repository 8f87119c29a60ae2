/*
 * Scans the device's pictures off the UI thread, then fills the grid and makes the title open the
 * folder picker.
 */
package com.sylenex.activity;

import android.os.AsyncTask;
import android.view.View;

import com.sylenex.R;

/**
 * 在后台扫描本机图片，扫描完后显示图片格子；点标题可以按目录筛选
 */
public class ScanImagesTask extends AsyncTask<Void, Void, Void> {

	private final PhoneAlbumActivity activity;

	public ScanImagesTask(PhoneAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// getPhotosByDir runs on a background thread, so it must not touch views.
		activity.getPhotosByDir();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// If the screen is closing or no path list was built, the loading dialog is left as it is.
		if (activity.isFinishing() || activity.allImagePaths == null) {
			return;
		}
		activity.dismissLoadDialog();
		activity.updateAdapter();
		View title = activity.findViewById(R.id.title_text);
		if (title != null) {
			// The folder picker is wired only after the scan, so it cannot open before the folders
			// are known.
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showFolderDialog();
				}
			});
		}
	}
}
