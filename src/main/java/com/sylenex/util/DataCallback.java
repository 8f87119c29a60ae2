/*
 * Callback with one method through which a command event and its isReged flag are delivered.
 */
package com.sylenex.util;

import com.sylenex.bean.cmd.CmdEvent;

/**
 * Receives the command events (account locked, chat locked, ...) that AppManager hands on.
 */
public interface DataCallback {
	void onCmdEvent(CmdEvent event, boolean isReged);
}
