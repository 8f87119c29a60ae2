package com.sylenex.bean.model;

/**
 * 收藏的帖子。
 */
public class ThemeBean {
}
