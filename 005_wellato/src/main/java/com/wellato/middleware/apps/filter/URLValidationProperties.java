package com.wellato.middleware.apps.filter;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the URL validation filter.
 * Each name is the property's key in the server_configuration table.
 */
public final class URLValidationProperties<T extends Comparable<T>> extends ConfigProperty<T> {

	/**
	 * Requests whose URL or parameters hold "://" or "../" are refused with 403.
	 */
	public static final URLValidationProperties<Boolean> URL_VALIDATION_ENABLED = new URLValidationProperties<>(
			"KONY_SERVER_APPS_URL_VALIDATION_ENABLED", Boolean.class, false);

	/**
	 * A JSON object of app name to an object of parameter name to the array of values allowed for
	 * it, for example {"demo":{"page":["home","../legacy"]}}; other parameters get the generic check.
	 */
	public static final URLValidationProperties<String> URL_WHITELIST_CONFIG = new URLValidationProperties<>(
			"KONY_SERVER_APPS_URL_WHITELIST_CONFIG", String.class, "{}");

	private URLValidationProperties(final String name, final Class<T> type, final T defaultValue) {
		super(name, type, defaultValue);
	}
}
