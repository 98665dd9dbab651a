package com.wellato.middleware.apps.tenancy;

import com.solvavo.middleware.tenant.TenantBean;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.api.gateway.util.ServiceType;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;
import com.wellato.middleware.dbcommons.dao.EnvironmentDetailsDAO;

import java.util.Map;

/**
 * A tenant of the apps web application: its configuration, read from its server_environment and
 * server_configuration tables, and the cache of its web apps' configurations.
 */
public class TenantBeanImpl implements TenantBean<AppConfigCache> {

	private final TenantConfigBean tenantConfig;
	private final AppConfigCache appCache;

	public TenantBeanImpl(final TenantConfigBean tenantConfig, final AppConfigCache appCache) {
		this.tenantConfig = tenantConfig;
		this.appCache = appCache;
	}

	@Override
	public String getTenantId() {
		return tenantConfig.getTenantId();
	}

	/**
	 * The managers build the bean from the environment alone, so the tenant is known here by its
	 * environment guid.
	 */
	@Override
	public String getTenantIdentifier() {
		return getTenantId();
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
		params.put("ENV_GUID_KEY", getTenantId());
		return params;
	}

	/**
	 * A gateway to this tenant's identity service, configured with the tenant's settings, as the
	 * console's tenants give it.
	 */
	@Override
	public GatewayConfig getGatewayConfig(final String authToken, final String requestUrl) {
		return GatewayHelper.createGatewayConfig(ServiceType.INTEGRATION, getTenantId(), getGatewayConfigParams());
	}

	@Override
	public String getAccountsBaseUrl() {
		return getEnvProperty(EnvironmentDetailsDAO.ACCOUNT_API_BASE_URL);
	}

	@Override
	public String getAccountsOauthUrl() {
		return getEnvProperty(EnvironmentDetailsDAO.ACCOUNT_AUTH_URL);
	}

	@Override
	public String getLogoutUrl() {
		return getEnvProperty(EnvironmentDetailsDAO.ACCOUNT_UI_BASE_URL);
	}

	@Override
	public AppConfigCache getAppCache() {
		return appCache;
	}
}
