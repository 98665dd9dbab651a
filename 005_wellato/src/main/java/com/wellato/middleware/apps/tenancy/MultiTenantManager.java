/*
 * Resolves the tenant per request host: the first label of the server name becomes the tenant
 * identifier, and each getTenantBean call loads that tenant's environment properties from
 * EnvironmentServiceImpl and wraps them in a new TenantBeanImpl with an empty AppConfigCache.
 * Nothing is kept between calls, so every lookup goes back to the environment service, and the
 * lifecycle hooks here do nothing.
 */
package com.wellato.middleware.apps.tenancy;

import com.wellato.middleware.apps.service.EnvironmentServiceImpl;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.controller.CacheUpdateHandler;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MultiTenantManager implements ReadableTenantEnvManager<AppConfigCache>, WritableTenantEnvManager<AppConfigCache> {

	private static final Logger LOGGER = Logger.getLogger(MultiTenantManager.class);

	private final EnvironmentServiceImpl tenantDBServiceBean = new EnvironmentServiceImpl();

	@Override
	public void initialize() {
	}

	public void loadIntoCache(String tenantIdentifier, AppVersion appVersion, CacheUpdateHandler tenantHandler) {
	}

	/**
	 * The identifier is passed to getEnvironmentDetails; the returned map supplies the
	 * ENVIRONMENT_ID entry as the tenant guid and the schema_name entry for the config bean, and
	 * the whole map goes into the bean as its properties.
	 */
	public TenantBean<AppConfigCache> loadTenantBean(String tenantIdentifier) {
		Map<String, String> envConfigProps = tenantDBServiceBean.getEnvironmentDetails(tenantIdentifier);
		String envGuid = envConfigProps.get(EnvironmentProperties.ENVIRONMENT_ID.name());
		LOGGER.D().debugLog(Logger.T, "Tenant found with environment guid - {}", envGuid);
		String schemaName = envConfigProps.get("schema_name");

		// Create tenancy object with guid , schema name and all the env props
		// retrieved from env guid
		AppConfigCache appCache = new AppConfigCache();
		TenantBean<AppConfigCache> tenantBeanWithChangedEnv = new TenantBeanImpl(new TenantConfigBean(envGuid, schemaName, envConfigProps), appCache);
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
		// Delegates straight to loadTenantBean, so two calls for the same identifier give two
		// separate beans, each with its own empty AppConfigCache.
		return loadTenantBean(tenantIdentifier);
	}

	public Set<String> getActiveTenants() {
		return null;
	}

	@Override
	public String getTenantIdentifierFromServerName(String serverName) {
		// Example: acme.apps.example.com gives acme, while a name with no dot, such as localhost,
		// or a null name gives null.
		return StringUtils.contains(serverName, '.') ? serverName.substring(0, serverName.indexOf('.')) : null;
	}

	public String getHealthCheck(CacheDirector cacheDirector) {
		return null;
	}
}
