/*
 * Opens a messaging app addressed to the tapped contact's "cphone" value, with the invite text and
 * the download address prefilled as the message body.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.sylenex.util.ShareUtil;

/**
 * 点一个联系人：打开短信，收件人是他的号码，内容是邀请语和下载地址
 */
public class ContactItemClickListener implements AdapterView.OnItemClickListener {

	private final PhoneBookActivity activity;

	public ContactItemClickListener(PhoneBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the contact list, such as a footer row, are ignored.
		if (position >= activity.contactList.size()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + activity.contactList.get(position).get("cphone")));
		intent.putExtra("sms_body", ShareUtil.APP_INVITE + "  " + ShareUtil.APP_DOWN_URI);
		activity.startActivity(intent);
	}
}
