/*
 * Builds the tenant manager that Spring injects into TenantInterceptor, choosing the multi-tenant
 * or single-tenant implementation from TenantUtilities.isMultiTenant.
 */
package com.wellato.middleware.apps.tenancy;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public class TenantManagerFactoryBean extends AbstractFactoryBean<WritableTenantEnvManager<AppConfigCache>> {

	private static final Logger LOGGER = Logger.getLogger(TenantManagerFactoryBean.class);

	@Override
	public Class<?> getObjectType() {
		return WritableTenantEnvManager.class;
	}

	@Override
	protected WritableTenantEnvManager<AppConfigCache> createInstance() throws Exception {
		WritableTenantEnvManager<AppConfigCache> tenantManager = null;

		if (TenantUtilities.isMultiTenant()) {
			LOGGER.D().debugLog(Logger.T, "Creating multi tenant environment manager");
			tenantManager = new MultiTenantManager();
		} else {
			LOGGER.D().debugLog(Logger.T, "Creating single tenant environment manager");
			tenantManager = new SingleTenantManager();
		}

		// initialize runs before the manager is handed out; for the single-tenant manager it fills
		// the tenant map that later lookups depend on.
		tenantManager.initialize();
		return tenantManager;
	}
}
