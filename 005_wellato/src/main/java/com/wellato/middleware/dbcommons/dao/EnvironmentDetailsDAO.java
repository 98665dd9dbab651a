package com.wellato.middleware.dbcommons.dao;

import com.solvavo.middleware.environment.EnvironmentProperties;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a tenant's environment from the admin database: every server_configuration row under its
 * own name, and the registered environment (the server_environment row) under the
 * EnvironmentProperties names and the Accounts URL columns' names. In multi-tenant mode the
 * tenant_mappings row of a tenant identifier names the tenant's environment guid and admin schema.
 */
public class EnvironmentDetailsDAO {

	public static final String SCHEMA_NAME = "schema_name";
	public static final String ACCOUNT_AUTH_URL = "account_auth_url";
	public static final String ACCOUNT_API_BASE_URL = "account_api_base_url";
	public static final String ACCOUNT_UI_BASE_URL = "account_ui_base_url";

	private static final String TENANT_MAPPING_QUERY = "SELECT environment_guid, schema_name FROM tenant_mappings WHERE tenant_identifier = ?";
	private static final String ENVIRONMENT_QUERY = "SELECT environment_guid, environment_name, environment_service_url,"
			+ " account_guid, account_id, environment_auth_url, account_auth_url, account_api_base_url, account_ui_base_url"
			+ " FROM %sserver_environment";
	private static final String CONFIGURATION_QUERY = "SELECT prop_name, prop_value FROM %sserver_configuration";

	/**
	 * @param tenantIdentifier blank for the single tenant, whose environment is read from the admin
	 *        database's own tables; else a tenant identifier, whose environment guid
	 *        (ENVIRONMENT_ID) and schema ({@value #SCHEMA_NAME}) are read, or nothing when the
	 *        identifier is unknown
	 * @param consumer given each property
	 */
	public void getEnvironmentDetails(final String tenantIdentifier, final BiConsumer<String, String> consumer)
			throws SQLException {
		try (Connection connection = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection()) {
			if (StringUtils.isBlank(tenantIdentifier)) {
				readEnvironment(connection, "", consumer);
				return;
			}
			try (PreparedStatement statement = connection.prepareStatement(TENANT_MAPPING_QUERY)) {
				statement.setString(1, tenantIdentifier);
				try (ResultSet rows = statement.executeQuery()) {
					if (rows.next()) {
						consumer.accept(EnvironmentProperties.ENVIRONMENT_ID.name(), rows.getString("environment_guid"));
						consumer.accept(SCHEMA_NAME, rows.getString(SCHEMA_NAME));
					}
				}
			}
		}
	}

	/**
	 * Reads the environment of a tenant from the tables of its schema.
	 */
	public void getTenantSpecificConfigurationProperties(final String tenantIdentifier, final String schemaName,
			final BiConsumer<String, String> consumer) throws SQLException {
		try (Connection connection = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection()) {
			readEnvironment(connection, schemaName + ".", consumer);
		}
	}

	private static void readEnvironment(final Connection connection, final String schemaPrefix,
			final BiConsumer<String, String> consumer) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(String.format(CONFIGURATION_QUERY, schemaPrefix));
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				consumer.accept(rows.getString(1), rows.getString(2));
			}
		}
		try (PreparedStatement statement = connection.prepareStatement(String.format(ENVIRONMENT_QUERY, schemaPrefix));
				ResultSet rows = statement.executeQuery()) {
			if (rows.next()) {
				consumer.accept(EnvironmentProperties.ENVIRONMENT_ID.name(), rows.getString("environment_guid"));
				consumer.accept(EnvironmentProperties.TENANT_ID.name(), rows.getString("environment_name"));
				consumer.accept(EnvironmentProperties.ENVIRONMENT_URL.name(), rows.getString("environment_service_url"));
				consumer.accept(EnvironmentProperties.KONY_ACCOUNT_GUID.name(), rows.getString("account_guid"));
				consumer.accept(EnvironmentProperties.KONY_ACCOUNT_ID.name(), rows.getString("account_id"));
				consumer.accept(EnvironmentProperties.TRUST_AUTH_URL.name(), rows.getString("environment_auth_url"));
				consumer.accept(ACCOUNT_AUTH_URL, rows.getString(ACCOUNT_AUTH_URL));
				consumer.accept(ACCOUNT_API_BASE_URL, rows.getString(ACCOUNT_API_BASE_URL));
				consumer.accept(ACCOUNT_UI_BASE_URL, rows.getString(ACCOUNT_UI_BASE_URL));
			}
		}
	}
}
