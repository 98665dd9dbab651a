package com.wellato.middleware.apps.jdbc.dao;

import com.wellato.middleware.apps.tenancy.TenantUtilities;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the web apps the console published into the webapp and webapp_content tables of the admin
 * database. A web app is found by its name (the app id of its URL); in multi-tenant mode the
 * tables are those of the tenant's schema, named by its tenant_mappings row.
 */
public class WebAppInfoDAO {

	private static final String TENANT_SCHEMA_QUERY = "SELECT schema_name FROM tenant_mappings WHERE environment_guid = ?";

	private static final String PROPERTIES_QUERY = "SELECT webapp_properties FROM %swebapp WHERE webapp_name = ?";

	private static final String RESOURCE_QUERY = "SELECT c.webapp_content_part FROM %1$swebapp_content c"
			+ " JOIN %1$swebapp w ON c.webapp_id = w.webapp_id WHERE w.webapp_name = ? AND c.webapp_resource_path = ?";

	/**
	 * @param tenantId the environment guid of the tenant
	 * @return the web app's meta.json, or null when no web app has the id
	 */
	public String getWebAppProperties(final String appId, final String tenantId) throws SQLException {
		try (Connection connection = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(
						String.format(PROPERTIES_QUERY, getSchemaPrefix(connection, tenantId)))) {
			statement.setString(1, appId);
			try (ResultSet rows = statement.executeQuery()) {
				return rows.next() ? rows.getString(1) : null;
			}
		}
	}

	/**
	 * @param path the resource's path inside the published zip, for example "desktopweb/app.js"
	 * @param tenantId the environment guid of the tenant
	 * @return the resource's content as stored, gzip-compressed, or null when there is none
	 */
	public byte[] getWebAppResourceBlob(final String path, final String appId, final String tenantId) throws SQLException {
		try (Connection connection = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(
						String.format(RESOURCE_QUERY, getSchemaPrefix(connection, tenantId)))) {
			statement.setString(1, appId);
			statement.setString(2, path);
			try (ResultSet rows = statement.executeQuery()) {
				return rows.next() ? rows.getBytes(1) : null;
			}
		}
	}

	/**
	 * @return "" for the connection's own schema, else the tenant's schema name and a dot
	 */
	private static String getSchemaPrefix(final Connection connection, final String tenantId) throws SQLException {
		if (!TenantUtilities.isMultiTenant() || StringUtils.isBlank(tenantId)) {
			return "";
		}
		try (PreparedStatement statement = connection.prepareStatement(TENANT_SCHEMA_QUERY)) {
			statement.setString(1, tenantId);
			try (ResultSet rows = statement.executeQuery()) {
				final String schemaName = rows.next() ? rows.getString(1) : null;
				return StringUtils.isBlank(schemaName) ? "" : schemaName + ".";
			}
		}
	}
}
