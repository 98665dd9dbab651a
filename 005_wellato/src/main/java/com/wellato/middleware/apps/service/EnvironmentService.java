package com.wellato.middleware.apps.service;

import com.wellato.web.KonyAppConfig;

import java.util.Map;

/**
 * Reads the environment of a tenant and the configuration of its web apps.
 */
public interface EnvironmentService {

	/**
	 * @return the environment properties of the single tenant
	 */
	Map<String, String> getEnvironmentDetails();

	/**
	 * @param tenantIdentifier null for the single tenant, else the identifier of a tenant
	 * @return the environment properties of the tenant
	 */
	Map<String, String> getEnvironmentDetails(String tenantIdentifier);

	/**
	 * @return the configuration of the web app, from its meta.json
	 */
	KonyAppConfig getAppConfig(String appId);
}
