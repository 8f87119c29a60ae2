/*
 * Holds the app-wide keys and the share link as static constants that the screens read. The weibo
 * key is taken from Constant.APP_KEY, so both classes carry one value.
 */
package com.sylenex.config;

import com.sylenex.util.Constant;

/**
 * Keys of the outside services (WeChat, Weibo, QQ, umeng) and the share link. A pair such as
 * weixinAppId / WX_APP_ID is one value under the two names the screens use.
 */
public class AppConfig {
	/** 微信 AppID */
	public static final String weixinAppId = "YOUR_WX_APP_ID";
	/**
	 * These are compile-time constants with the same value, so both names always read the same
	 * key.
	 */
	public static final String WX_APP_ID = weixinAppId;
	/** 微信 AppSecret, used by BaseActivity2.getCodeRequest for the OAuth token URL. */
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	/** 新浪微博 AppKey, the same key as Constant.APP_KEY of the older screens. */
	public static final String weiboAppKey = Constant.APP_KEY;
	public static final String WEIBO_APP_KEY = weiboAppKey;

	/** QQ 互联 AppID */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/** The site link sent as the text of an invite share. */
	public static final String webUrl = "http://m.lifeservice.example";

	/** 友盟统计 */
	public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
	/**
	 * One fixed channel name goes with the analytics key.
	 */
	public static final String UMENG_CHANNEL = "default";
}
