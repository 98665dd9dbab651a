package com.wellato.web.meta.model;

import java.io.Serializable;

/**
 * The "appconfig" object of a web app's meta.json.
 */
public class Appconfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appid;
	private String devicedblookup;
	private String smsecure;
	private String spa;

	public String getAppid() {
		return appid;
	}

	public String getDevicedblookup() {
		return devicedblookup;
	}

	public String getSmsecure() {
		return smsecure;
	}

	/**
	 * @return the app's channels, a comma-separated list such as "desktopweb,spaiphone"
	 */
	public String getSpa() {
		return spa;
	}
}
