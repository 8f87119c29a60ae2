/*
 * Base for the tabs hosted by MainActivity. onAttach registers the fragment with the activity,
 * which later calls refreshView or onDataAcquiredSuccess on it. Both methods do nothing here, so a
 * subclass overrides the ones it needs.
 */
package com.sylenex.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sylenex.activity.MainActivity;

/**
 * Base of the main screen's tab fragments. A fragment attached to MainActivity registers itself
 * there, so MainActivity can refresh it and hand it the replies of the requests it sent through
 * MainActivity.getDataFromServer(.., this).
 */
public class BaseFragment extends Fragment {

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A fragment attached to any other host is not registered, so it gets no refreshes and no
		// replies.
		if (context instanceof MainActivity) {
			((MainActivity) context).addMyself(this);
		}
	}

	/**
	 * Refreshes what the fragment shows. true reloads the data from the server; false redraws from
	 * what is already loaded (a conversation or user info changed).
	 */
	public void refreshView(boolean flag) {
	}

	/**
	 * Reply of a request this fragment sent: isFirstShow and isRefresh are the 3rd and 4th
	 * arguments given to getDataFromServer.
	 */
	public void onDataAcquiredSuccess(int what, int code, String msg, String data, boolean isFirstShow,
			boolean isRefresh) {
	}
}
