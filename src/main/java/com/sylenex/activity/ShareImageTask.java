/*
 * Fetches the share picture on a background thread. On the UI thread it closes the loading dialog
 * and opens the share sheet with whatever bitmap it got, which may be null.
 */
package com.sylenex.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fetches the web theme's first picture for the share sheet, then opens the sheet (with the app
 * icon when there is no picture or it cannot be fetched).
 */
public class ShareImageTask extends AsyncTask<Void, Void, Bitmap> {

	private final ThemeDetailWebActivity activity;
	private final String shareImageUrl;

	public ShareImageTask(ThemeDetailWebActivity activity, String shareImageUrl) {
		this.activity = activity;
		this.shareImageUrl = shareImageUrl;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// An absent or empty URL skips the network and yields null.
		if (shareImageUrl == null || shareImageUrl.length() == 0) {
			return null;
		}
		try {
			// The query with fixed width and height is appended to the URL; any failure yields
			// null.
			return ImageLoader.getInstance().loadImageSync(shareImageUrl + "?imageView2/1/w/100/h/100");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A screen that is finishing gets no dialog.
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissLoadDialog();
		// The URL is passed along even when the bitmap is null.
		activity.showShareDialog(bitmap, shareImageUrl);
	}
}
