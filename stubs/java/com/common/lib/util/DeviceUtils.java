// Stands in for the maker's device-info helper (also imported as com.a.a.b.a_2 and
// com.base.lib.util.AppInfoUtils): IMEI through TelephonyManager, version name from PackageManager.
package com.common.lib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	/**
	 * The IMEI when READ_PHONE_STATE is granted and the system still hands it out; otherwise the
	 * ANDROID_ID; never null ("" when neither is known).
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					imei = tm.getDeviceId();
				}
			} catch (SecurityException e) {
				// API 29 and later keep the IMEI from ordinary apps
				imei = null;
			}
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** versionName of this app's package, "" when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
