/*
 * Static helpers used across the app. Every account and city getter and setter goes through
 * getAccount, so all of them share one preferences file, and each setter commits at once. The
 * remaining methods are independent helpers for device data, small dialogs, input checks, display
 * times, upload keys and starting screens. None of them keeps state of its own.
 */
package com.sylenex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.lib.util.DensityUtils;
import com.common.lib.util.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sylenex.MyApplication;
import com.sylenex.activity.CommunityActivity;
import com.sylenex.activity.UserDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * App-wide helpers. The logged-in user (uid, nickname, avatar, phone, chat token, the IMEI of the
 * device the user logged in on) and the chosen city (site id, name, pinyin) are kept in the
 * "myaccount" preferences file (Constant.QQ_PREFER_NAME), under the key names of Constant.
 * Util is the same class under its old name.
 */
public class AppUtils {

	/** Public address of an image uploaded to qiniu: this prefix plus the upload key. */
	public static final String QINIU_IMAGE_URL = "http://img.lifeportal.example/";

	/** Key of the IMEI saved with the login; Constant has none for it. */
	private static final String LOGIN_IMEI = "login_imei";

	private static SharedPreferences getAccount(Context context) {
		return context.getSharedPreferences(Constant.QQ_PREFER_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// Missing keys read as "", so callers can't tell an unset value from an empty one.
		return getAccount(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		// commit writes to disk before returning, on the calling thread.
		getAccount(context).edit().putString(key, value).commit();
	}

	// ------------------------------------------------------------------ logged-in user

	/**
	 * null when nobody is logged in.
	 */
	public static String getUid(Context context) {
		String uid = getAccount(context).getString(Constant.USER_ID, null);
		// A stored "" also counts as nobody logged in.
		return isNull(uid) ? null : uid;
	}

	/**
	 * Stores the uid of the user who just logged in, together with this device's IMEI (read back
	 * by getXMLImei). An empty uid removes both.
	 */
	public static void setUid(Context context, String uid) {
		// One editor and one commit, so uid and IMEI are always written or removed together.
		SharedPreferences.Editor editor = getAccount(context).edit();
		if (isNull(uid)) {
			editor.remove(Constant.USER_ID);
			editor.remove(LOGIN_IMEI);
		} else {
			editor.putString(Constant.USER_ID, uid);
			editor.putString(LOGIN_IMEI, getIMEI(context));
		}
		editor.commit();
	}

	public static String getNickName(Context context) {
		return getString(context, Constant.USERNAME);
	}

	public static String GetUserNickName(Context context) {
		return getNickName(context);
	}

	public static void setNickName(Context context, String nickName) {
		putString(context, Constant.USERNAME, nickName);
	}

	/**
	 * Avatar URL of the logged-in user.
	 */
	public static String GetUserImage(Context context) {
		return getString(context, Constant.USERPIC);
	}

	public static void SetUserImage(Context context, String url) {
		putString(context, Constant.USERPIC, url);
	}

	public static String GetUserPhone(Context context) {
		return getString(context, Constant.PHONENUM);
	}

	public static void SetUserPhone(Context context, String phone) {
		putString(context, Constant.PHONENUM, phone);
	}

	public static String GetRongCloudToken(Context context) {
		return getString(context, Constant.RONGYUNTOKEN);
	}

	public static void SetRongCloudToken(Context context, String token) {
		putString(context, Constant.RONGYUNTOKEN, token);
	}

	/**
	 * Forgets the logged-in user: uid, profile, phone, chat tokens and the Huanxin login. The chosen
	 * city stays.
	 */
	public static void loginOut(Context context) {
		// All keys go in one commit. The two Huanxin keys have no Constant names and are removed
		// by their literal names.
		getAccount(context).edit()
				.remove(Constant.USER_ID)
				.remove(LOGIN_IMEI)
				.remove(Constant.USERNAME)
				.remove(Constant.USERPIC)
				.remove(Constant.PHONENUM)
				.remove(Constant.RONGYUNTOKEN)
				.remove("huanxin_username")
				.remove("huanxin_password")
				.commit();
	}

	// ------------------------------------------------------------------ city

	/**
	 * 0 when no city was chosen yet.
	 */
	public static int getSiteId(Context context) {
		return getAccount(context).getInt(Constant.CURRENT_SITEID, 0);
	}

	public static void setSiteId(Context context, int siteId) {
		getAccount(context).edit().putInt(Constant.CURRENT_SITEID, siteId).commit();
	}

	public static String getSiteName(Context context) {
		return getString(context, Constant.SITEPNAME);
	}

	public static void setSiteName(Context context, String siteName) {
		putString(context, Constant.SITEPNAME, siteName);
	}

	/**
	 * Pinyin of the city name, "" when unknown.
	 */
	public static String getSitePY(Context context) {
		return getString(context, Constant.SITEPY);
	}

	public static void setSitePY(Context context, String sitePY) {
		putString(context, Constant.SITEPY, sitePY);
	}

	// ------------------------------------------------------------------ device

	/**
	 * This device's IMEI, or its ANDROID_ID where the IMEI can't be read; never null.
	 */
	public static String getIMEI(Context context) {
		return DeviceUtils.getIMEI(context);
	}

	public static String GetImei() {
		return getIMEI(MyApplication.getInstance());
	}

	/**
	 * The IMEI stored when the current user logged in on this device, "" when there is none.
	 */
	public static String getXMLImei(Context context) {
		return getString(context, LOGIN_IMEI);
	}

	/**
	 * The app's version name (sent as "versions").
	 */
	public static String getVersionCode() {
		return DeviceUtils.getVersionName(MyApplication.getInstance());
	}

	public static int GetScreenWidth(Context context) {
		// Width in pixels from the resources' metrics; getWindowWidth asks the activity's display
		// instead.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtils.dip2px(context, dpValue);
	}

	/**
	 * "open" shows the soft keyboard for the EditText, "close" hides it.
	 */
	public static void KeyBoard(EditText editText, String action) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any action other than "open", null included, hides the keyboard.
		if ("open".equals(action)) {
			// The view gets focus first because showSoftInput works on the view that has input
			// focus.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * A "加载中..." dialog, not yet shown.
	 */
	public static Dialog getLoadDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, so the title is removed first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp converted to pixels for this screen's density. It pads the dialog and separates
		// the spinner from the text.
		int padding = dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// Touches outside don't close it, but the back key still does, since the dialog stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Display options for the image loader: cached in memory and on disk.
	 */
	public static DisplayImageOptions getOptions() {
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency. considerExifParams
		// turns images by their EXIF orientation.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	// ------------------------------------------------------------------ text checks

	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 11-digit mainland mobile number.
	 */
	public static boolean isValidPhone(String phone) {
		// A 1, then 3 to 9, then nine digits: "13812345678" passes, while "12812345678" and any
		// 12-digit number fail.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Length in which a Chinese (any non-ASCII) character counts 2 and others 1.
	 */
	public static int GetStrNum(String str) {
		int num = 0;
		if (str == null) {
			return num;
		}
		for (int i = 0; i < str.length(); i++) {
			// Any char above 127 counts 2: "ab中" gives 4, and an emoji is two chars and gives 4.
			num += str.charAt(i) > 127 ? 2 : 1;
		}
		return num;
	}

	/**
	 * Only Chinese characters, letters and digits.
	 */
	public static boolean CheckMatchStand(String str) {
		// The range covers the common CJK ideographs. Spaces, punctuation and "" fail.
		return str != null && str.matches("^[a-zA-Z0-9\u4E00-\u9FA5]+$");
	}

	/**
	 * Only digits.
	 */
	public static boolean CheckMatchAllNo(String str) {
		// The * lets "" pass as all digits; null fails.
		return str != null && str.matches("^[0-9]*$");
	}

	/**
	 * Starts with a digit.
	 */
	public static boolean CheckMatchFirstNo(String str) {
		// null and "" fail before substring could throw.
		return !isNull(str) && str.substring(0, 1).matches("^[0-9]*$");
	}

	public static String urlEnodeUTF8(String str) {
		try {
			// Form encoding: a space becomes "+", and Chinese text becomes %-escaped UTF-8 bytes.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	// ------------------------------------------------------------------ time

	/**
	 * Display text for a server time in seconds.
	 */
	public static String ParseDate(int seconds) {
		// Multiplying by 1000L makes the product a long; in int, 1700000000 * 1000 would overflow.
		return ParseDate(seconds * 1000L);
	}

	/**
	 * Display text for a time in milliseconds: 刚刚, N分钟前, N小时前 (today), 昨天 HH:mm,
	 * MM-dd HH:mm (this year), else yyyy-MM-dd HH:mm.
	 */
	public static String ParseDate(long millis) {
		long now = System.currentTimeMillis();
		long diff = now - millis;
		// A time in the future gives a negative diff and also shows 刚刚.
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			// Integer division rounds down: 119 seconds ago shows 1分钟前.
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		// Same calendar day but over an hour ago: 3.5 hours ago today shows 3小时前. Just after
		// midnight, a message 1.5 hours old fails this test and shows as 昨天 with its time.
		if (isSameDay(time, today)) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		// Calendar.add carries across month and year ends, so the first day of a month finds the
		// last day of the one before.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(time, yesterday)) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(millis));
		}
		// Older than yesterday: the year is shown only when it differs from the current one.
		if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/**
	 * True when two server times (seconds) fall on different days.
	 */
	public static boolean ParseDisDate(int seconds1, int seconds2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(seconds1 * 1000L);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(seconds2 * 1000L);
		return !isSameDay(c1, c2);
	}

	/**
	 * yyyy-MM-dd of a server time in seconds.
	 */
	public static String getTimeFormat(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		// Year plus day of year identifies one calendar day. Both Calendars use the device's
		// default time zone, so the day boundary is local.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	// ------------------------------------------------------------------ upload

	/**
	 * count new upload keys for qiniu, joined by ",": type ("avatar" or "topic"), the time and the
	 * index, e.g. "topic_1700000000000_0_4821.jpg".
	 */
	public static String getQiNiuKey(String type, int count) {
		// One timestamp serves the whole batch. The index keeps keys of one call apart, and the
		// random 1000 to 9999 suffix makes clashes between calls unlikely.
		long time = System.currentTimeMillis();
		Random random = new Random();
		StringBuilder keys = new StringBuilder();
		// A count of 0 or less gives "". Count 2 with "avatar" gives
		// "avatar_T_0_NNNN.jpg,avatar_T_1_NNNN.jpg", with T the same time in both.
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				keys.append(",");
			}
			keys.append(type).append("_").append(time).append("_").append(i)
					.append("_").append(1000 + random.nextInt(9000)).append(".jpg");
		}
		return keys.toString();
	}

	/**
	 * Public URL of an image uploaded under the given key.
	 */
	public static String getAvatarURL(String key) {
		// The key is appended as it is, with no encoding.
		return QINIU_IMAGE_URL + key;
	}

	// ------------------------------------------------------------------ navigation

	/**
	 * Opens the circle page of the given group (an open circle page takes it through onNewIntent).
	 */
	public static void toMyCircle(Context context, String gid, String title, String desc,
			String listCount, String face) {
		Intent intent = new Intent(context, CommunityActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("gtitle", title);
		intent.putExtra("gdesc", desc);
		intent.putExtra("list_count", listCount);
		intent.putExtra("face", face);
		// If a CommunityActivity is already in the task, the screens above it are finished and it
		// is reused instead of a second one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Opens the page of the given user.
	 */
	public static void toUserCenter(Context context, String uid) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		// uid is passed as given, null included.
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}
}
