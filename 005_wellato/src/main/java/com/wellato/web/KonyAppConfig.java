package com.wellato.web;

import com.wellato.web.meta.model.MetaConfig;

import java.io.Serializable;

/**
 * The configuration of a web app, built from its meta.json, with its index head and body pages
 * once they are read. It can be kept in the HTTP session.
 */
public class KonyAppConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appID;
	private String deviceDBLookup;
	private boolean smSecure;
	private String spa;
	private boolean dwSupported;
	private MetaConfig metaConfig;
	private String headPageContent;
	private String bodyPageContent;

	public String getAppID() {
		return appID;
	}

	public void setAppID(final String appID) {
		this.appID = appID;
	}

	public String getDeviceDBLookup() {
		return deviceDBLookup;
	}

	public void setDeviceDBLookup(final String deviceDBLookup) {
		this.deviceDBLookup = deviceDBLookup;
	}

	public void setSMSecure(final boolean smSecure) {
		this.smSecure = smSecure;
	}

	/**
	 * @return the app's channels, a comma-separated list such as "desktopweb,spaiphone"
	 */
	public String getSpa() {
		return spa;
	}

	public void setSpa(final String spa) {
		this.spa = spa;
	}

	public boolean isDwSupported() {
		return dwSupported;
	}

	public void setDwSupported(final boolean dwSupported) {
		this.dwSupported = dwSupported;
	}

	public MetaConfig getMetaConfig() {
		return metaConfig;
	}

	public void setMetaConfig(final MetaConfig metaConfig) {
		this.metaConfig = metaConfig;
	}

	public String getHeadPageContent() {
		return headPageContent;
	}

	public void setHeadPageContent(final String headPageContent) {
		this.headPageContent = headPageContent;
	}

	public String getBodyPageContent() {
		return bodyPageContent;
	}

	public void setBodyPageContent(final String bodyPageContent) {
		this.bodyPageContent = bodyPageContent;
	}
}
