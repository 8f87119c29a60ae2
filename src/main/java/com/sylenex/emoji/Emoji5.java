/*
 * Declares an empty Emojicon array, so this page has no entries.
 */
package com.sylenex.emoji;

public class Emoji5 {
	public static final Emojicon[] DATA = {
	};
}
