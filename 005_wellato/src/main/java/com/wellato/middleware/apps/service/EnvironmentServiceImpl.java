/*
 * Service that loads a web app's stored properties for the current tenant and turns them into
 * configuration objects, and gathers environment detail properties from the database. getAppConfig
 * chains fetchWebAppProperties, which deserializes the stored JSON into MetaConfig, with
 * AppsUtil.buildKonyAppConfig, which copies the app config fields. Missing properties become a 404
 * and SQL errors a 500, both thrown as HttpClientErrorException. Environment details are collected
 * into a map through a callback that skips null values, and a tenant-specific second query runs
 * only when the first query yields a schema name.
 */
package com.wellato.middleware.apps.service;

import com.google.gson.Gson;
import com.wellato.middleware.apps.AppsUtil;
import com.wellato.middleware.apps.jdbc.dao.WebAppInfoDAO;
import com.wellato.middleware.apps.jdbc.model.WebApp;
import com.wellato.middleware.apps.tenancy.TenantUtilities;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.EnvironmentDetailsDAO;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.meta.model.MetaConfig;
import com.solvavo.middleware.tenant.TenantThreadLocal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class EnvironmentServiceImpl implements EnvironmentService {
	
	private static final Gson GSON = new Gson();
	private static final com.wellato.mobilefabric.fendenor.Logger LOGGER = com.wellato.mobilefabric.fendenor.Logger
			.getLogger(EnvironmentServiceImpl.class);

	public MetaConfig fetchWebAppProperties(String appId) {
		try {
			// The tenant argument is whatever TenantThreadLocal holds for the current thread.
			String properties = DAOFactory.getDAO(WebAppInfoDAO.class).getWebAppProperties(appId,
					TenantThreadLocal.get());
			if (properties == null) {
				LOGGER.E().errorLog(com.wellato.mobilefabric.fendenor.Logger.T, "No Such Resource Found /{}", appId);
				throw new HttpClientErrorException(HttpStatus.NOT_FOUND);
			} else {
				// Malformed stored JSON makes Gson throw JsonSyntaxException, which is not caught
				// here.
				return GSON.fromJson(extractWebAppData(properties).getWebappProperties(), MetaConfig.class);
			}
		} catch (SQLException se) {
			LOGGER.E().errorLog(com.wellato.mobilefabric.fendenor.Logger.T, "Error Occured", se);
			// A database failure is reported as HttpClientErrorException carrying status 500.
			throw new HttpClientErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * @param properties : web app properties
	 * @return : Web App object holding the given properties
	 * @throws SQLException
	 */
	public WebApp extractWebAppData(String properties) throws SQLException {
		WebApp webApp = new WebApp();
		webApp.setWebappProperties(properties);
		return webApp;
	}
	
	/**
	 * @return configuration properties : key-value pair of property
	 */
	@Override
	public Map<String, String> getEnvironmentDetails() {
		// In multi-tenant mode, a call without a tenant returns an empty map and queries nothing;
		// single-tenant mode queries with a null identifier.
		return TenantUtilities.isMultiTenant() ? new HashMap<>() : getEnvironmentDetails(null);
	}

	/**
	 * Collects the environment details and, when a tenant and its schema are known, the tenant specific
	 * configuration properties.
	 * 
	 * @param tenantIdentifier : null incase of single tenant and tenant identifier incase of multi tenant
	 * @return configuration properties : key-value pair of property
	 */
	@Override
	public Map<String, String> getEnvironmentDetails(String tenantIdentifier) {
		Map<String, String> envConfigProps = new HashMap<>();
		final BiConsumer<String, String> propsUpdater = (key, value) -> {
			// Null values are skipped, so they never erase an earlier value. A later non-null
			// value for the same key replaces the earlier one, which lets tenant-specific
			// properties override environment ones.
			if (value != null) {
				envConfigProps.put(key, value);
			}
		};
		try {
			DAOFactory.getDAO(EnvironmentDetailsDAO.class).getEnvironmentDetails(tenantIdentifier, propsUpdater);
			// The schema name comes from the first query's results, so that query must run first.
			// E.g. tenant "t1" with schema_name "db_t1" triggers the second query; a null tenant
			// skips it.
			final String schemaName = envConfigProps.get("schema_name");
			if (StringUtils.isNotBlank(tenantIdentifier) && StringUtils.isNotBlank(schemaName)) {
				DAOFactory.getDAO(EnvironmentDetailsDAO.class).getTenantSpecificConfigurationProperties(tenantIdentifier, schemaName, propsUpdater);
			}
		} catch (SQLException e) {
			// On a SQL error the partially filled map is still returned.
			LOGGER.E().errorLog(com.wellato.mobilefabric.fendenor.Logger.T,
					"Exception while fetching the environment details of tenant : {}", tenantIdentifier, e);
		}
		return envConfigProps;
	}
	
	@Override
	public KonyAppConfig getAppConfig(String appId) {
		KonyAppConfig konyAppConfig = new KonyAppConfig();
		MetaConfig metaConfig = fetchWebAppProperties(appId);
		konyAppConfig.setMetaConfig(metaConfig);
		// The config object is filled in place; the returned reference is the same object, so it
		// is ignored.
		AppsUtil.buildKonyAppConfig(metaConfig.getAppconfig(), konyAppConfig);
		return konyAppConfig;
	}
}
