// Stands in for the maker's background-task library (com.framework.core.task; also imported as
// com.base.lib.task and com.common.base.task): a task with no work of its own, whose whole effect is
// its listener's callbacks (the listener does the work in onTaskFinished).
package com.framework.core.task;

public class ListenerTask extends ThreadTask {

	public ListenerTask() {
	}
}
