package com.sylenex.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox from its creation on and puts the verification code of the first new
 * message that holds one (4 to 6 digits) into the given EditText. It stops watching once that
 * screen is finishing.
 */
public class GetSmsContent extends ContentObserver {
	private static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	/**
	 * Four to six digits with no digit on either side: "code 482913," gives 482913, while a
	 * 7-digit run gives nothing.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private Activity activity;
	private EditText verifyText;
	private long since;

	public GetSmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
		this.since = System.currentTimeMillis();
		activity.getContentResolver().registerContentObserver(SMS_URI, true, this);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (activity.isFinishing()) {
			// Unregistering happens on the first change seen after the screen began finishing.
			activity.getContentResolver().unregisterContentObserver(this);
			return;
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(SMS_INBOX_URI, new String[] { "body" },
					"date > ?", new String[] { String.valueOf(since) }, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(0);
				Matcher matcher = CODE_PATTERN.matcher(body == null ? "" : body);
				if (matcher.find()) {
					verifyText.setText(matcher.group(1));
					verifyText.setSelection(verifyText.getText().length());
				}
			}
		} catch (SecurityException e) {
			// reading the inbox needs READ_SMS; without it the code is typed by hand
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
