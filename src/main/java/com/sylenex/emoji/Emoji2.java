/*
 * Defines a second fixed array of 21 Emojicon values in the same form as Emoji1, ending with the
 * same 0x1f519 entry.
 */
package com.sylenex.emoji;

public class Emoji2 {
	public static final Emojicon[] DATA = {
		Emojicon.fromCodePoint(0x1f60B),
		Emojicon.fromCodePoint(0x1f637),
		Emojicon.fromCodePoint(0x1f60E),
		Emojicon.fromCodePoint(0x1f634),
		Emojicon.fromCodePoint(0x1f632),
		Emojicon.fromCodePoint(0x1f61F), 
		Emojicon.fromCodePoint(0x1f47F),
		Emojicon.fromCodePoint(0x1f615),
		Emojicon.fromCodePoint(0x1f607),
		Emojicon.fromCodePoint(0x1f60F),
		Emojicon.fromCodePoint(0x1f4a9), 
        Emojicon.fromCodePoint(0x1f525),  
        Emojicon.fromCodePoint(0x1f4A4),  
        Emojicon.fromCodePoint(0x1f440),  
        Emojicon.fromCodePoint(0x1f44d),
        Emojicon.fromCodePoint(0x1f44e), 
        Emojicon.fromCodePoint(0x1f44c),   
        Emojicon.fromCodePoint(0x1f44a),
        Emojicon.fromChar('\u270c'),
        Emojicon.fromCodePoint(0x1f64F), 
        Emojicon.fromCodePoint(0x1f519),
	};
}
