// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.EMEventListener: receives the events a listener was
// registered for with EMChatManager.registerEventListener.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
