/*
 * A single delayed finishTask on the main looper: each onActivity call removes the pending task
 * and posts it again, so only the latest call counts, and the constructor starts the first count.
 */
package com.sylenex.sys;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanning screen after five minutes without a scan, so an idle camera does not run
 * on. onActivity starts the count again; shutdown stops it.
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		// Unless this is called when the screen goes away, the pending task can still call finish
		// later.
		handler.removeCallbacks(finishTask);
	}
}
