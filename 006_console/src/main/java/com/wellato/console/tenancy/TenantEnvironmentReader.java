package com.wellato.console.tenancy;

import com.solvavo.middleware.environment.EnvironmentProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a tenant's environment properties from its admin schema: every server_configuration row
 * under its own name, and the registered environment (the server_environment row) under the
 * EnvironmentProperties names and the Accounts URL columns' names.
 */
final class TenantEnvironmentReader {

	static final String ACCOUNT_AUTH_URL = "account_auth_url";
	static final String ACCOUNT_API_BASE_URL = "account_api_base_url";
	static final String ACCOUNT_UI_BASE_URL = "account_ui_base_url";

	private static final String ENVIRONMENT_QUERY = "SELECT environment_guid, environment_name, environment_service_url,"
			+ " account_guid, account_id, environment_auth_url, account_auth_url, account_api_base_url, account_ui_base_url"
			+ " FROM %sserver_environment";
	private static final String CONFIGURATION_QUERY = "SELECT prop_name, prop_value FROM %sserver_configuration";

	private TenantEnvironmentReader() {
	}

	/**
	 * @param schemaName the tenant's admin schema, or null for the connection's own schema
	 * @return the properties; without a registered environment only the configuration rows
	 */
	static Map<String, String> readEnvironmentDetails(final Connection connection, final String schemaName)
			throws SQLException {
		final String prefix = StringUtils.isBlank(schemaName) ? "" : schemaName + ".";
		final Map<String, String> properties = new HashMap<>();
		try (PreparedStatement statement = connection.prepareStatement(String.format(CONFIGURATION_QUERY, prefix));
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				putIfNotNull(properties, rows.getString(1), rows.getString(2));
			}
		}
		// The Accounts consumer key and secret are stored by the environment registration.
		putIfNotNull(properties, EnvironmentProperties.CONSUMER_API_KEY.name(), properties.get("consumer_key"));
		putIfNotNull(properties, EnvironmentProperties.CONSUMER_API_SECRET.name(), properties.get("consumer_secret"));
		try (PreparedStatement statement = connection.prepareStatement(String.format(ENVIRONMENT_QUERY, prefix));
				ResultSet rows = statement.executeQuery()) {
			if (rows.next()) {
				putIfNotNull(properties, EnvironmentProperties.ENVIRONMENT_ID.name(), rows.getString("environment_guid"));
				putIfNotNull(properties, EnvironmentProperties.TENANT_ID.name(), rows.getString("environment_name"));
				putIfNotNull(properties, EnvironmentProperties.ENVIRONMENT_URL.name(), rows.getString("environment_service_url"));
				putIfNotNull(properties, EnvironmentProperties.KONY_ACCOUNT_GUID.name(), rows.getString("account_guid"));
				putIfNotNull(properties, EnvironmentProperties.KONY_ACCOUNT_ID.name(), rows.getString("account_id"));
				putIfNotNull(properties, EnvironmentProperties.TRUST_AUTH_URL.name(), rows.getString("environment_auth_url"));
				putIfNotNull(properties, ACCOUNT_AUTH_URL, rows.getString(ACCOUNT_AUTH_URL));
				putIfNotNull(properties, ACCOUNT_API_BASE_URL, rows.getString(ACCOUNT_API_BASE_URL));
				putIfNotNull(properties, ACCOUNT_UI_BASE_URL, rows.getString(ACCOUNT_UI_BASE_URL));
			}
		}
		return properties;
	}

	private static void putIfNotNull(final Map<String, String> properties, final String name, final String value) {
		if (value != null) {
			properties.put(name, value);
		}
	}
}
