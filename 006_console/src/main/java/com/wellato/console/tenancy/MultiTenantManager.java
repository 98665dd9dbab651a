package com.wellato.console.tenancy;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * The tenants of a multi-tenant console. The first label of a request's server name is the tenant
 * identifier; the master database's tenant_mappings row of that identifier names the tenant's
 * environment guid and admin schema, whose tables hold the tenant's environment. Nothing is kept:
 * each lookup reads the tenant again.
 */
public class MultiTenantManager implements ReadableTenantEnvManager<AppCache>, WritableTenantEnvManager<AppCache> {

	private static final Logger LOGGER = Logger.getLogger(MultiTenantManager.class);

	private static final String TENANT_MAPPING_QUERY = "SELECT environment_guid, schema_name FROM tenant_mappings WHERE tenant_identifier = ?";

	private static final String TENANT_COUNT_QUERY = "SELECT COUNT(*) FROM tenant_mappings";

	private final DataSource masterDataSource;

	public MultiTenantManager(final DataSource masterDataSource) {
		this.masterDataSource = masterDataSource;
	}

	/**
	 * Tenants are read when a request names them, so there is nothing to load before.
	 */
	@Override
	public void initialize() {
	}

	@Override
	public ReadableTenantEnvManager<AppCache> getReadableTenantEnvManager() {
		return this;
	}

	/**
	 * @return the tenant, or null when no tenant has the identifier
	 * @throws TenantException if the tenant cannot be read
	 */
	@Override
	public TenantBean<AppCache> getTenantBean(final String tenantIdentifier) throws TenantException {
		if (tenantIdentifier == null) {
			return null;
		}
		try (Connection connection = masterDataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(TENANT_MAPPING_QUERY)) {
			statement.setString(1, tenantIdentifier);
			try (ResultSet rows = statement.executeQuery()) {
				if (!rows.next()) {
					LOGGER.D().debugLog(Logger.T, "No tenant with identifier {}", tenantIdentifier);
					return null;
				}
				final String envGuid = rows.getString("environment_guid");
				final String schemaName = rows.getString("schema_name");
				return new TenantBeanImpl(tenantIdentifier, new TenantConfigBean(envGuid, schemaName,
						TenantEnvironmentReader.readEnvironmentDetails(connection, schemaName)), new KonyAppCache(schemaName));
			}
		} catch (SQLException e) {
			throw new TenantException("Reading tenant " + tenantIdentifier + " failed", e);
		}
	}

	/**
	 * @return the first DNS label ("t1.example.com" gives "t1"), or null for a name without a dot
	 */
	@Override
	public String getTenantIdentifierFromServerName(final String serverName) {
		return StringUtils.contains(serverName, '.') ? serverName.substring(0, serverName.indexOf('.')) : null;
	}

	@Override
	public String getHealthCheck(final CacheDirector cacheDirector) {
		try (Connection connection = masterDataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(TENANT_COUNT_QUERY);
				ResultSet rows = statement.executeQuery()) {
			rows.next();
			return "multiTenant: " + rows.getInt(1) + " tenants";
		} catch (SQLException e) {
			LOGGER.E().errorLog(Logger.T, "Reading the tenants failed", e);
			return "multiTenant: tenants cannot be read: " + e.getMessage();
		}
	}
}
