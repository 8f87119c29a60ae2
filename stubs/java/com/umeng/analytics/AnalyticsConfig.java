// Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig (the public setters the app calls exist in
// no served version). Nothing is reported anywhere, so the settings are not kept.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

	public static void setAppkey(Context context, String appkey) {
	}

	public static void setChannel(String channel) {
	}
}
