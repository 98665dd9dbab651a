package com.wellato.web.device;

/**
 * What a request's headers tell about the device: its user agent.
 */
public class DeviceIdentifierHeaderCapabilities {

	private String userAgent;

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(final String userAgent) {
		this.userAgent = userAgent;
	}
}
