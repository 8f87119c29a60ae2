/*
 * While currentIndex is -1, keeps the index bar on the "ckey" letter of the first visible contact
 * as the list scrolls.
 */
package com.sylenex.activity;

import android.widget.AbsListView;

/**
 * 联系人列表滚动：手指滑动时索引条选中第一行联系人的首字母
 */
public class ContactScrollListener implements AbsListView.OnScrollListener {

	private final PhoneBookActivity activity;

	public ContactScrollListener(PhoneBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skipped before the contacts load and after a letter jump (currentIndex not -1); the size
		// check guards rows beyond the contact list.
		if (activity.contactsLoaded && activity.currentIndex == -1
				&& firstVisibleItem < activity.contactList.size()) {
			activity.highlightLetter(activity.contactList.get(firstVisibleItem).get("ckey"));
		}
	}
}
