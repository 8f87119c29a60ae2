/*
 * Turns one character into plain Latin letters by running it through an ICU transliterator chain
 * that first romanizes Han characters and then reduces the result to ASCII.
 */
package com.sylenex.util;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese characters, without tone marks.
 */
public class PinyinUtils {
	private static Transliterator transliterator;

	/**
	 * Pinyin of one character in lower case, e.g. '张' gives "zhang"; a character that is not Chinese
	 * comes back as it is (or as its plain ASCII form).
	 */
	public static synchronized String toPinYin(char c) {
		// The chain is built on first use and then reused; the class-level lock keeps it created
		// once and used by one caller at a time.
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(String.valueOf(c));
	}
}
