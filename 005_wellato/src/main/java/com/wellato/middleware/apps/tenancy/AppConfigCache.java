package com.wellato.middleware.apps.tenancy;

import com.wellato.middleware.apps.service.EnvironmentService;
import com.wellato.middleware.apps.service.EnvironmentServiceImpl;
import com.wellato.web.KonyAppConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configurations of a tenant's web apps, each read from the database on its first request and
 * kept for the life of the tenant bean. The web app is read in the tenant of the calling thread
 * (TenantThreadLocal).
 */
public class AppConfigCache {

	private final EnvironmentService environmentService = new EnvironmentServiceImpl();

	private final Map<String, KonyAppConfig> appConfigs = new ConcurrentHashMap<>();

	/**
	 * @throws org.springframework.web.client.HttpClientErrorException 404 when no web app has the
	 *         id, 500 when it cannot be read; nothing is kept then
	 */
	public KonyAppConfig getAppConfig(final String appId) {
		return appConfigs.computeIfAbsent(appId, environmentService::getAppConfig);
	}
}
