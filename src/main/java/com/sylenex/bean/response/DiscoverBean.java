package com.sylenex.bean.response;

/**
 * 发现页的数据。
 */
public class DiscoverBean {
}
