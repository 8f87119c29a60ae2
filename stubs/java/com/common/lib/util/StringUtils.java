// Stands in for the maker's string helper (also imported as com.a.a.b.j and the StringUtils of
// com.a.a.b, com.base.*, com.common.*, com.framework.core.util, com.lib.base.util).
package com.common.lib.util;

public class StringUtils {

	/** True when the string is null or has no characters. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
