/*
 * Adds nothing to TextView; each constructor passes straight through. The grid pages use the
 * one-argument constructor, and the AttributeSet ones let layouts declare it.
 */
package com.sylenex.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for text that may hold emojis. Emojis are plain text, so this is a TextView.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
