/*
 * Serves one tenant from an in-memory map: initialize loads the environment's properties once and
 * stores a TenantBeanImpl under its environment guid. After that, any server name maps to that
 * guid and getTenantBean returns the stored bean. The call order matters, because before
 * initialize the map is empty and both lookups return null.
 */
package com.wellato.middleware.apps.tenancy;

import com.wellato.middleware.apps.service.EnvironmentService;
import com.wellato.middleware.apps.service.EnvironmentServiceImpl;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.controller.CacheUpdateHandler;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SingleTenantManager implements ReadableTenantEnvManager<AppConfigCache>, WritableTenantEnvManager<AppConfigCache> {
	private static final Logger LOGGER = Logger.getLogger(SingleTenantManager.class);

	private final EnvironmentService environmentService = new EnvironmentServiceImpl();
	/**
	 * Keyed by environment guid and filled only by loadTenantBean; its keys are what
	 * getTenantIdentifierFromServerName returns.
	 */
	private final Map<String, TenantBean<AppConfigCache>> tenantCache = new HashMap<>();

	@Override
	public void initialize() throws TenantException {
		// Create a tenancy object and put inside tenant cache map
		loadTenantBean(null);
	}

	public void loadIntoCache(String tenantIdentifier, AppVersion appVersion, CacheUpdateHandler tenantHandler) throws SQLException {
	}

	/**
	 * The identifier is ignored: the properties come from the no-argument getEnvironmentDetails
	 * and the schema name is left null. A repeat call that yields the same guid replaces the
	 * stored bean with a fresh one whose AppConfigCache is empty.
	 */
	public TenantBean<AppConfigCache> loadTenantBean(String tenantIdentifier) {

		Map<String, String> envConfigProps = environmentService.getEnvironmentDetails();
		String envGuid = envConfigProps.get(EnvironmentProperties.ENVIRONMENT_ID.name());

		// Create tenancy object with guid  and all the env props
		// retrieved from env guid
		AppConfigCache appCache = new AppConfigCache();
		TenantBean<AppConfigCache> tenantBeanWithChangedEnv = new TenantBeanImpl(new TenantConfigBean(envGuid, null, envConfigProps), appCache);
		tenantCache.put(envGuid, tenantBeanWithChangedEnv);
		return tenantBeanWithChangedEnv;
	}

	public void removeTenant(String tenantIdentifier) {
	}

	@Override
	public ReadableTenantEnvManager<AppConfigCache> getReadableTenantEnvManager() {
		return this;
	}

	@Override
	public TenantBean<AppConfigCache> getTenantBean(String tenantIdentifier) {
		LOGGER.D().debugLog(Logger.T, "Getting tenant bean with identifier : [{}]", tenantIdentifier);
		// Finds a bean only when the identifier equals the environment guid used as the map key,
		// which is the value getTenantIdentifierFromServerName supplies.
		return tenantCache.get(tenantIdentifier);
	}

	public Set<String> getActiveTenants() {
		return null;
	}

	@Override
	public String getTenantIdentifierFromServerName(String serverName) {
		// Single tenant: the only cached identifier is returned
		for (String key : tenantCache.keySet()) {
			return key;
		}

		return null;
	}

	public String getHealthCheck(CacheDirector cacheDirector) {
		return null;
	}
}
