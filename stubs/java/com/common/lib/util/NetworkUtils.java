// Stands in for the maker's network-state helper (also imported as com.a.a.b.NetworkUtil,
// com.sylenex.util.NetworkUtil.isNetworkConnected and the NetworkUtils of com.base.*, com.common.*,
// com.lib.base.util): asks ConnectivityManager whether the active network is connected.
package com.common.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
