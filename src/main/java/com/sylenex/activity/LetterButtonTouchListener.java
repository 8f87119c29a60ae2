/*
 * Handles touches on each letter button of the index bar. A press jumps the contact list to that
 * letter and shows a centred tip, and a release or cancel hides the tip. A press before the
 * contacts load skips the jump and shows no tip.
 */
package com.sylenex.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylenex.R;

/**
 * 字母索引条：按下一个字母时列表跳到该首字母的第一个联系人，并在中间提示这个字母，抬起时提示消失
 */
public class LetterButtonTouchListener implements View.OnTouchListener {

	private final PhoneBookActivity activity;

	public LetterButtonTouchListener(PhoneBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView tipText = (TextView) activity.findViewById(R.id.letter_tip_text);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!activity.contactsLoaded) {
				break;
			}
			String key = ((Button) v).getText().toString();
			int position = activity.findPositionByKey(key);
			// 由字母跳转，滚动时不再按第一行改变选中的字母
			activity.currentIndex = position;
			activity.highlightLetter(key);
			((ListView) activity.findViewById(R.id.contact_list)).setSelection(position);
			tipText.setText(key);
			tipText.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tipText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Returning true consumes every touch, so the button's own click handling never sees it,
		// and the later UP or CANCEL still reaches this listener to hide the tip.
		return true;
	}
}
