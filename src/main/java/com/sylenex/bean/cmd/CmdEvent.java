/*
 * Wraps one CmdUser, which is null until setUser runs.
 */
package com.sylenex.bean.cmd;

/**
 * 服务器下发的指令事件。
 */
public class CmdEvent {

	private CmdUser user;

	public CmdUser getUser() {
		return user;
	}

	public void setUser(CmdUser user) {
		this.user = user;
	}
}
