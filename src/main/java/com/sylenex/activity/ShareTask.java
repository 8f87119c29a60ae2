/*
 * Fetches the theme's first picture for sharing on a background thread. On the UI thread it closes
 * the loading dialog and opens the share sheet with the bitmap, which may be null.
 */
package com.sylenex.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fetches the theme's first picture for the share sheet, then opens the sheet (with the app icon
 * when the theme has no picture or it cannot be fetched).
 */
public class ShareTask extends AsyncTask<Void, Void, Bitmap> {

	private final ThemeDetailActivity activity;
	private final String imageUrl;

	public ShareTask(ThemeDetailActivity activity) {
		this.activity = activity;
		// Captured at construction, so a later change of firstImageUrl does not affect this share.
		this.imageUrl = activity.firstImageUrl;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// No address means no fetch, and the result is null.
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		try {
			// The query with fixed width and height is appended to the URL; any failure yields
			// null.
			return ImageLoader.getInstance().loadImageSync(imageUrl + "?imageView2/1/w/100/h/100");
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
		activity.showShareDialog(bitmap, imageUrl);
	}
}
