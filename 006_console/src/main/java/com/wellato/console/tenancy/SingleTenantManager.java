package com.wellato.console.tenancy;

import com.solvavo.middleware.environment.EnvironmentProperties;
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
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

/**
 * The one tenant of a single-tenant console, read from the admin database by initialize. Every
 * server name belongs to it; its id and identifier are the guid of the registered environment
 * (null while none is registered).
 */
public class SingleTenantManager implements ReadableTenantEnvManager<AppCache>, WritableTenantEnvManager<AppCache> {

	private static final Logger LOGGER = Logger.getLogger(SingleTenantManager.class);

	private final DataSource adminDataSource;

	private volatile TenantBean<AppCache> tenantBean;

	public SingleTenantManager(final DataSource adminDataSource) {
		this.adminDataSource = adminDataSource;
	}

	/**
	 * Reads the tenant again, replacing the one read before.
	 */
	@Override
	public void initialize() throws TenantException {
		try (Connection connection = adminDataSource.getConnection()) {
			final Map<String, String> envConfigProps = TenantEnvironmentReader.readEnvironmentDetails(connection, null);
			final String envGuid = envConfigProps.get(EnvironmentProperties.ENVIRONMENT_ID.name());
			tenantBean = new TenantBeanImpl(envGuid, new TenantConfigBean(envGuid, null, envConfigProps), new KonyAppCache());
			LOGGER.D().debugLog(Logger.T, "Single tenant loaded with environment guid {}", envGuid);
		} catch (SQLException e) {
			throw new TenantException("Reading the environment of the single tenant failed", e);
		}
	}

	@Override
	public ReadableTenantEnvManager<AppCache> getReadableTenantEnvManager() {
		return this;
	}

	/**
	 * @return the tenant, when the identifier is its own
	 */
	@Override
	public TenantBean<AppCache> getTenantBean(final String tenantIdentifier) {
		final TenantBean<AppCache> bean = tenantBean;
		return bean != null && Objects.equals(bean.getTenantIdentifier(), tenantIdentifier) ? bean : null;
	}

	/**
	 * @return the identifier of the one tenant whatever the server name, or null before initialize
	 */
	@Override
	public String getTenantIdentifierFromServerName(final String serverName) {
		final TenantBean<AppCache> bean = tenantBean;
		return bean != null ? bean.getTenantIdentifier() : null;
	}

	@Override
	public String getHealthCheck(final CacheDirector cacheDirector) {
		final TenantBean<AppCache> bean = tenantBean;
		return "singleTenant: " + (bean != null ? "environment " + bean.getTenantId() : "not loaded");
	}
}
