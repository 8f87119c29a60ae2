/*
 * Defines the shortest filled page, 14 Emojicon entries, ending with 0x1F519, the same value as
 * the other pages' last entry.
 */
package com.sylenex.emoji;

public class Emoji4 {
	public static final Emojicon[] DATA = {
		Emojicon.fromCodePoint(0x1F3CA),
        Emojicon.fromCodePoint(0x1F37B),
        Emojicon.fromCodePoint(0x1F379),
        Emojicon.fromCodePoint(0x1F35D),
        Emojicon.fromCodePoint(0x1F371),
        Emojicon.fromCodePoint(0x1F35C),
        Emojicon.fromCodePoint(0x1F382),
        Emojicon.fromCodePoint(0x1F36D),
        Emojicon.fromCodePoint(0x1F3E5),
        Emojicon.fromCodePoint(0x1F685),
        Emojicon.fromChars("\ud83c\udde8\ud83c\uddf3"),  //中国
        Emojicon.fromCodePoint(0x1F4AF),
        Emojicon.fromCodePoint(0x1F51E),
        Emojicon.fromCodePoint(0x1F519),
    };
}
