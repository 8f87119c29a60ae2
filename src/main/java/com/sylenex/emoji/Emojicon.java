/*
 * Wraps the text of one emoji and never changes it. The private constructor makes the three
 * factories (code point, single char, several chars) the only way to create one.
 */
package com.sylenex.emoji;

import java.io.Serializable;

/**
 * One emoji of the emoji panel: the text (one or more chars) it puts into an edit box.
 * Serializable so a page of them can travel in a fragment's arguments.
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	/** An emoji given by its Unicode code point, e.g. 0x1f60a. */
	public static Emojicon fromCodePoint(int codePoint) {
		// Code points from 0x10000 up become two chars (a surrogate pair), so 0x1f60a gives a
		// two-char string.
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	/** An emoji that fits in one char (below 0x10000), e.g. '\u270c'. */
	public static Emojicon fromChar(char ch) {
		return new Emojicon(Character.toString(ch));
	}

	/** An emoji made of several chars, e.g. a flag. */
	public static Emojicon fromChars(String chars) {
		return new Emojicon(chars);
	}

	public String getEmoji() {
		return emoji;
	}
}
