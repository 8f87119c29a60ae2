/*
 * Mutable holder of five client values with no parsing or checks; each getter returns exactly what
 * its setter stored, and values not set read null.
 */
package com.sylenex.model.param;

/**
 * 客户端信息，写入网页的 cookie。
 */
public class ClientInfoVo {

	private String clienttype;
	private String deviceid;
	private String siteid;
	private String uid;
	/**
	 * The version is kept as text, so no numeric comparison of versions happens here.
	 */
	private String version;

	public String getClienttype() {
		return clienttype;
	}

	public void setClienttype(String clienttype) {
		this.clienttype = clienttype;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
