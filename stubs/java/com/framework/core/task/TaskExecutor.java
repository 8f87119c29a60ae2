// Stands in for the maker's background-task library (com.framework.core.task; also imported as
// com.base.lib.task and com.common.base.task): one shared background thread that runs tasks in the
// order they are given.
package com.framework.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor {

	private static TaskExecutor instance;

	private final ExecutorService executor;

	private TaskExecutor() {
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "TaskExecutor");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(ITask task) {
		executor.execute(task);
	}
}
