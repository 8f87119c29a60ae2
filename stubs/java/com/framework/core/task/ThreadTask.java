// Stands in for the maker's background-task library (com.framework.core.task; also imported as
// com.base.lib.task and com.common.base.task): a task run on TaskExecutor's background thread that
// tells its listener on the main thread, through a Handler on the main Looper.
package com.framework.core.task;

import android.os.Handler;
import android.os.Looper;

public class ThreadTask implements ITask {

	public enum State {
		COMPLETED
	}

	public interface ITaskListener {
		void onTaskStart();

		void onTaskRuning(int progress);

		void onTaskFinished(State state, ITask task);
	}

	private volatile ITaskListener listener;

	public void setListener(ITaskListener listener) {
		this.listener = listener;
	}

	/** Runs on the executor's thread; each listener call is posted to the main thread, in order. */
	@Override
	public void run() {
		final ITaskListener l = listener;
		if (l == null) {
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				l.onTaskStart();
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				l.onTaskFinished(State.COMPLETED, ThreadTask.this);
			}
		});
	}
}
