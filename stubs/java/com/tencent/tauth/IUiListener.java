// Stand-in for Tencent QQ Connect's com.tencent.tauth.IUiListener: the outcome of a sign-in, user-info request
// or share. onComplete gets a JSONObject whose "ret" is 0.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
