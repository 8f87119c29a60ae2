// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (no served version has the members the app
// calls). Analytics only reports to Umeng's servers, so every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String uid) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
