/*
 * Any touch on the contact list resets currentIndex to -1, which ContactScrollListener reads as
 * the signal to follow the first visible row again after a letter jump.
 */
package com.sylenex.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 手指滑动联系人列表：之后的滚动由手指带动，索引条跟着第一行的首字母变化（currentIndex为-1）
 */
public class ContactListTouchListener implements View.OnTouchListener {

	private final PhoneBookActivity activity;

	public ContactListTouchListener(PhoneBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.currentIndex = -1;
		// 不消费事件，列表照常滚动和点击
		return false;
	}
}
