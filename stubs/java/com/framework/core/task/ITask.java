// Stands in for the maker's background-task library (com.framework.core.task; also imported as
// com.base.lib.task and com.common.base.task): a unit of work that TaskExecutor runs.
package com.framework.core.task;

public interface ITask extends Runnable {
}
