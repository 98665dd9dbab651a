/*
 * Carries what the device detection found for one user agent, in mutable bean fields filled by
 * setters. The deviceId and imageCategory fields can be set but not read back. An unset String
 * reads as null and the unset int as 0.
 */
package com.wellato.web.device;

/**
 * What the device detection found for a user agent.
 */
public class DeviceDetails {

	private String userAgent;
	/**
	 * Held as text rather than a number, as it is stored.
	 */
	private String deviceWidth;
	private String markup;
	private String spaMarkup;
	/**
	 * Primitive int, so an id that is never set stays 0 rather than null.
	 */
	private int deviceId;
	private String imageCategory;
	private String devicecat;

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(final String userAgent) {
		this.userAgent = userAgent;
	}

	public String getDeviceWidth() {
		return deviceWidth;
	}

	public void setDeviceWidth(final String deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public String getMarkup() {
		return markup;
	}

	public void setMarkup(final String markup) {
		this.markup = markup;
	}

	/**
	 * @return the SPA channel of the device, for example "spaiphone", or null
	 */
	public String getSpaMarkup() {
		return spaMarkup;
	}

	public void setSpaMarkup(final String spaMarkup) {
		this.spaMarkup = spaMarkup;
	}

	public void setDeviceId(final int deviceId) {
		this.deviceId = deviceId;
	}

	public void setImageCategory(final String imageCategory) {
		this.imageCategory = imageCategory;
	}

	public String getDevicecat() {
		return devicecat;
	}

	public void setDevicecat(final String devicecat) {
		this.devicecat = devicecat;
	}
}
