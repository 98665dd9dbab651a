package com.wellato.middleware.apps.jdbc.model;

/**
 * A published web app as the apps web application reads it: its meta.json.
 */
public class WebApp {

	private String webappProperties;

	public String getWebappProperties() {
		return webappProperties;
	}

	public void setWebappProperties(final String webappProperties) {
		this.webappProperties = webappProperties;
	}
}
