// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.EMConnectionListener, the type the app's connection
// listener implements (EMChatManager.addConnectionListener). The in-memory stand-in has no connection to
// lose, so it reports no connection events.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
