/*
 * Keeps the context passed in; it stores nothing else and does nothing else.
 */
package com.sylenex.util;

import android.content.Context;

/**
 * Holds the page that edits the user's own profile.
 */
public class UserInfoHelper {
	private Context context;

	public UserInfoHelper(Context context) {
		this.context = context;
	}
}
