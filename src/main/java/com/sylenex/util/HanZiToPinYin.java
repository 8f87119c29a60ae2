package com.sylenex.util;

/**
 * PinyinUtils under the name the old screens use.
 */
public class HanZiToPinYin extends PinyinUtils {
}
