/*
 * Defines a third 21-entry Emojicon array, again ending with 0x1f519; its upper- and lower-case
 * hex literals follow the same numeric rules.
 */
package com.sylenex.emoji;

public class Emoji3 {
	public static final Emojicon[] DATA = {
		Emojicon.fromCodePoint(0x1f44f),
		Emojicon.fromCodePoint(0x1f4aa),
		Emojicon.fromCodePoint(0x1F3C3),
		Emojicon.fromCodePoint(0x1F48F),
		Emojicon.fromCodePoint(0x1F494),
		Emojicon.fromCodePoint(0x1F496),
		Emojicon.fromCodePoint(0x1F49E),
		Emojicon.fromCodePoint(0x1F498),
		Emojicon.fromCodePoint(0x1F48B),
		Emojicon.fromCodePoint(0x1F48D),
		Emojicon.fromCodePoint(0x1F416),
		Emojicon.fromCodePoint(0x1F38E),
		Emojicon.fromCodePoint(0x1F4A3),
		Emojicon.fromCodePoint(0x1F48A),
		Emojicon.fromCodePoint(0x1F4B0),
		Emojicon.fromCodePoint(0x1F3C0),
		Emojicon.fromChar('\u26bd'),
		Emojicon.fromCodePoint(0x1F3BE),
		Emojicon.fromCodePoint(0x1F6B4),
		Emojicon.fromCodePoint(0x1F3C2),
		Emojicon.fromCodePoint(0x1f519),
	};
}
