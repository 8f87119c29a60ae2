package com.sylenex.bean.entity;

/**
 * 推荐列表的一项。
 */
public class RecommendItem {
}
