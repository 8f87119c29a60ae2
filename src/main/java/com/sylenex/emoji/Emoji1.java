/*
 * Holds one page of emoji as a fixed array of 21 Emojicon values, each built from one code point
 * through Emojicon.fromCodePoint. The last entry, 0x1f519, also closes the arrays in Emoji2,
 * Emoji3 and Emoji4.
 */
package com.sylenex.emoji;

public class Emoji1 {
	public static final Emojicon[] DATA = {
		Emojicon.fromCodePoint(0x1f60a),
		Emojicon.fromCodePoint(0x1f609),
		Emojicon.fromCodePoint(0x1f60d),
		Emojicon.fromCodePoint(0x1f618),
		Emojicon.fromCodePoint(0x1f61c),
		Emojicon.fromCodePoint(0x1f633),
		Emojicon.fromCodePoint(0x1f601),
		Emojicon.fromCodePoint(0x1f60c),
		Emojicon.fromCodePoint(0x1f623),
		Emojicon.fromCodePoint(0x1f602),
		Emojicon.fromCodePoint(0x1f62d),
		Emojicon.fromCodePoint(0x1f62a),
		Emojicon.fromCodePoint(0x1f630),
		Emojicon.fromCodePoint(0x1f62b), 
		Emojicon.fromCodePoint(0x1f631),
		Emojicon.fromCodePoint(0x1f620), 
		Emojicon.fromCodePoint(0x1f621),
		Emojicon.fromCodePoint(0x1f624),
		Emojicon.fromCodePoint(0x1f616),
		Emojicon.fromCodePoint(0x1f606),
		Emojicon.fromCodePoint(0x1f519),
	};
}
