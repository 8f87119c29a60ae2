// Stand-in for the Easemob (Huanxin) IM SDK's com.easemob.chat.EMContactListener, the type the app's contact
// listener implements (EMContactManager.setContactListener). The stand-in keeps no contact roster, so no
// contact events happen.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
