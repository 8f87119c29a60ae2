/*
 * Loads the picture currently shown through the image loader on a background thread and writes it
 * as a full-quality JPEG. It then reports the saved path, or a failure message, on the UI thread.
 */
package com.sylenex.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves the picture the browser shows (imageIndex) as a JPEG in the app's pictures folder and
 * says where it went.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {

	private final ImageListBrowseActivity activity;
	private final String url;

	public SaveImageTask(ImageListBrowseActivity activity) {
		this.activity = activity;
		// The URL is captured at construction, so turning the page while the save runs does not
		// change which picture is saved.
		this.url = activity.imageList.get(activity.imageIndex);
	}

	@Override
	protected String doInBackground(Void... params) {
		// If the picture cannot be loaded, the user sees the failure toast.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
		if (bitmap == null) {
			return null;
		}
		// External app storage can be unavailable; the internal files folder is used instead.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(activity.getFilesDir(), "pictures");
		}
		// The mkdirs result is ignored; a folder that could not be made fails when the stream
		// opens and ends as null.
		dir.mkdirs();
		// The name uses the current time in milliseconds, so each save makes a new file.
		File file = new File(dir, "sylenex_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// 100 is the highest JPEG quality; if compress reports failure the result is null.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return file.getPath();
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed on every path, including failures.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			Toast.makeText(activity, "图片已保存到" + path, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.save_failure, Toast.LENGTH_SHORT).show();
		}
	}
}
