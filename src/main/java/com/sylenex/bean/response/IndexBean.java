package com.sylenex.bean.response;

/**
 * 首页的数据。
 */
public class IndexBean {
}
