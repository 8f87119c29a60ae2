/*
 * Clears Universal Image Loader's memory cache on a background thread. Then, on the main thread,
 * it reloads the current tab from the first page, unless the screen is closing.
 */
package com.sylenex.activity;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动页标题栏右侧的刷新：先释放已缓存的图片，再从第一页重新加载当前标签，加载完回到列表顶部。
 */
public class LoadDataTask extends AsyncTask<Void, Void, Void> {

	private final ActivitiesListActivity activity;

	public LoadDataTask(ActivitiesListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ImageLoader.getInstance().clearMemoryCache();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (activity.isFinishing()) {
			return;
		}
		// Set before loadTopics so the flag is already in place when the reload's results arrive.
		activity.scrollToTopPending = true;
		activity.loadTopics(true, true);
	}
}
