/*
 * Three independent string fields with plain accessors; nothing here turns a value into a bound or
 * unbound flag, so callers test the strings themselves.
 */
package com.sylenex.model.user;

/**
 * 账号绑定：each is the bound account's open id, empty when not bound.
 */
public class BindInfo {

	private String qq;
	private String sina;
	private String weixin;

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSina() {
		return sina;
	}

	public void setSina(String sina) {
		this.sina = sina;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
}
