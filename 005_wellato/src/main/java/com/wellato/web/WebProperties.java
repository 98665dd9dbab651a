package com.wellato.web;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the apps web application.
 * Each name is the property's key in the server_configuration table.
 */
public final class WebProperties<T extends Comparable<T>> extends ConfigProperty<T> {

	/**
	 * Headers added to every index page and resource, as a JSON object of header name to value.
	 */
	public static final WebProperties<String> CUSTOM_RESPONSE_HEADERS = new WebProperties<>(
			"KONY_SERVER_APPS_CUSTOM_RESPONSE_HEADERS", String.class, "");

	/**
	 * The content type of a resource by its file extension, as a JSON object of extension (with the
	 * dot) to content type.
	 */
	public static final WebProperties<String> CONTENT_TYPE_MAPPINGS = new WebProperties<>(
			"KONY_SERVER_APPS_CONTENT_TYPE_MAPPINGS", String.class,
			"{\".html\":\"text/html\",\".htm\":\"text/html\",\".js\":\"application/javascript\",\".css\":\"text/css\","
					+ "\".json\":\"application/json\",\".xml\":\"application/xml\",\".txt\":\"text/plain\","
					+ "\".png\":\"image/png\",\".jpg\":\"image/jpeg\",\".jpeg\":\"image/jpeg\",\".gif\":\"image/gif\","
					+ "\".svg\":\"image/svg+xml\",\".ico\":\"image/x-icon\",\".woff\":\"font/woff\",\".woff2\":\"font/woff2\","
					+ "\".ttf\":\"font/ttf\"}");

	/**
	 * The tenant and the app configuration are kept in the HTTP session and reused by its later
	 * requests.
	 */
	public static final WebProperties<Boolean> ENABLE_SESSION_CACHING = new WebProperties<>(
			"KONY_SERVER_APPS_ENABLE_SESSION_CACHING", Boolean.class, false);

	/**
	 * A device without a channel of its own gets the spaipad channel when the app has it and no
	 * desktop web channel.
	 */
	public static final WebProperties<Boolean> ENABLE_IPAD_REDIRECT = new WebProperties<>(
			"KONY_SERVER_APPS_ENABLE_IPAD_REDIRECT", Boolean.class, false);

	private WebProperties(final String name, final Class<T> type, final T defaultValue) {
		super(name, type, defaultValue);
	}
}
