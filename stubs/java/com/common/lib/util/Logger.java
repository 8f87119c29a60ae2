// Stands in for the maker's logging helper (also imported as com.a.a.b.f, LogUtils and the
// Logger of com.a.a.b, com.base.*, com.common.*, com.framework.core.util, com.lib.base.util):
// writes to android.util.Log.
package com.common.lib.util;

import android.util.Log;

public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
