/*
 * Adds nothing to EditText; each constructor passes straight through, and the ones taking an
 * AttributeSet let layouts declare it.
 */
package com.sylenex.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input box the emoji panel writes into. Emojis are plain text, so this is an EditText.
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
