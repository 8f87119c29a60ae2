/*
 * After each edit, scrolls the phone book list to the first contact whose name contains the text.
 * It also keeps currentIndex and the highlighted index letter in step with that row.
 */
package com.sylenex.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import com.sylenex.R;

/**
 * 通讯录搜索：跳到第一个名字包含输入内容的联系人；清空输入时回到列表顶部
 */
public class SearchTextWatcher implements TextWatcher {

	private final PhoneBookActivity activity;

	public SearchTextWatcher(PhoneBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Edits made before the contacts load do nothing.
		if (!activity.contactsLoaded || activity.contactList.isEmpty()) {
			return;
		}
		ListView listView = (ListView) activity.findViewById(R.id.contact_list);
		String text = s.toString();
		int position = -1;
		if (text.length() == 0) {
			position = 0;
		} else {
			// The scan follows list order and matches a case-sensitive substring of "cname": "an"
			// finds "Zhang" but not "AN".
			for (int i = 0; i < activity.contactList.size(); i++) {
				String name = activity.contactList.get(i).get("cname");
				if (name != null && name.contains(text)) {
					position = i;
					break;
				}
			}
		}
		// Without a match the list and the letter stay where they were.
		if (position >= 0) {
			activity.currentIndex = position;
			listView.setSelection(position);
			// The letter to highlight comes from the matched row's "ckey" entry.
			activity.highlightLetter(activity.contactList.get(position).get("ckey"));
		}
	}
}
