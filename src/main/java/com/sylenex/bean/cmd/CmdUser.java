/*
 * Holds a lock flag and a lock time, both as strings, so callers compare or parse them themselves.
 */
package com.sylenex.bean.cmd;

/**
 * 指令事件中的用户状态。
 */
public class CmdUser {

	private String islock;
	private String locktime;

	public String getIslock() {
		return islock;
	}

	public void setIslock(String islock) {
		this.islock = islock;
	}

	public String getLocktime() {
		return locktime;
	}

	public void setLocktime(String locktime) {
		this.locktime = locktime;
	}
}
