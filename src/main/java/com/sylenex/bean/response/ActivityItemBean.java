package com.sylenex.bean.response;

/**
 * 活动列表的一项。
 */
public class ActivityItemBean {
}
