/*
 * Holds one tenant as the tenant managers build it: the identifier it was found by, its
 * TenantConfigBean and its AppCache. Id, schema and properties are answered by the config bean,
 * and the Accounts URLs are read from the properties that TenantEnvironmentReader stored under its
 * column-name keys.
 */
package com.wellato.console.tenancy;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;

import java.util.Map;

/**
 * A console tenant: its configuration, read from its server_environment and server_configuration
 * tables, under the identifier it was found by.
 */
public class TenantBeanImpl implements TenantBean<AppCache> {

	/**
	 * The value getTenantBean compares against: the first DNS label on a multi-tenant console, the
	 * environment guid on a single-tenant one.
	 */
	private final String tenantIdentifier;
	private final TenantConfigBean tenantConfig;
	private final AppCache appCache;

	public TenantBeanImpl(final String tenantIdentifier, final TenantConfigBean tenantConfig, final AppCache appCache) {
		this.tenantIdentifier = tenantIdentifier;
		this.tenantConfig = tenantConfig;
		this.appCache = appCache;
	}

	@Override
	public String getTenantId() {
		return tenantConfig.getTenantId();
	}

	@Override
	public String getTenantIdentifier() {
		return tenantIdentifier;
	}

	@Override
	public String getSchemaName() {
		return tenantConfig.getSchemaName();
	}

	@Override
	public String getEnvProperty(final String name) {
		return tenantConfig.getEnvProperty(name);
	}

	/**
	 * The environment properties and, under ENV_GUID_KEY, the tenant id.
	 */
	@Override
	public Map<String, String> getGatewayConfigParams() {
		final Map<String, String> params = tenantConfig.getProperties();
		// Put after the properties are read, so it replaces any property already named
		// ENV_GUID_KEY.
		params.put("ENV_GUID_KEY", getTenantId());
		return params;
	}

	@Override
	public String getAccountsBaseUrl() {
		// Read from the server_environment row, so it is null while no environment is registered.
		return getEnvProperty(TenantEnvironmentReader.ACCOUNT_API_BASE_URL);
	}

	@Override
	public String getAccountsOauthUrl() {
		return getEnvProperty(TenantEnvironmentReader.ACCOUNT_AUTH_URL);
	}

	@Override
	public String getLogoutUrl() {
		// The logout URL is the Accounts UI base URL column.
		return getEnvProperty(TenantEnvironmentReader.ACCOUNT_UI_BASE_URL);
	}

	@Override
	public AppCache getAppCache() {
		return appCache;
	}
}
