// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboException: an error reported to a
// Weibo listener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
