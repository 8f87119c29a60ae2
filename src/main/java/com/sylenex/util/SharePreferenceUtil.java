/*
 * Thin wrapper over one private SharedPreferences file: each getter returns a typed value with a
 * zero or empty default, and each setter writes one key and commits it at once.
 */
package com.sylenex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file, named by the constructor ("myaccount" for the
 * account data, "setting_data" for the settings page).
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String fileName) {
		// MODE_PRIVATE keeps the file to this app; the handle is fetched once here and every later
		// call goes through it.
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * "" when the key was never written.
	 */
	public String getStrPreferenceByParamName(String key) {
		return sp.getString(key, "");
	}

	public void setStrPreference(String key, String value) {
		// commit() writes synchronously before returning, so a read right after this call already
		// sees the new value.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Same as setStrPreference.
	 */
	public void setStrPreferenceValueByParamName(String key, String value) {
		setStrPreference(key, value);
	}

	/**
	 * 0 when the key was never written.
	 */
	public long getLongPreferenceByParamName(String key) {
		// A key stored earlier under another type makes SharedPreferences throw ClassCastException
		// here instead of returning the default.
		return sp.getLong(key, 0);
	}

	public void setLongPreference(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void setIntPreference(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * 0 when the key was never written.
	 */
	public int getIntParameter(String key) {
		return sp.getInt(key, 0);
	}

	/**
	 * Same as setIntPreference.
	 */
	public void setIntParameter(String key, int value) {
		setIntPreference(key, value);
	}
}
