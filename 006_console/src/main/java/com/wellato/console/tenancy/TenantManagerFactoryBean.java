package com.wellato.console.tenancy;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.mobilefabric.fendenor.Logger;

import javax.sql.DataSource;

import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Makes the console's tenant manager (the tenantEnvManager bean) on the admin data source: the
 * multi-tenant one when the server runs multi-tenant, else the single-tenant one. The console's
 * listener initializes it.
 */
public class TenantManagerFactoryBean extends AbstractFactoryBean<WritableTenantEnvManager<AppCache>> {

	private static final Logger LOGGER = Logger.getLogger(TenantManagerFactoryBean.class);

	private DataSource dataSource;

	public void setDataSource(final DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Class<?> getObjectType() {
		return WritableTenantEnvManager.class;
	}

	@Override
	protected WritableTenantEnvManager<AppCache> createInstance() {
		if (TenantUtilities.isMultiTenant()) {
			LOGGER.D().debugLog(Logger.T, "Creating multi tenant environment manager");
			return new MultiTenantManager(dataSource);
		}
		LOGGER.D().debugLog(Logger.T, "Creating single tenant environment manager");
		return new SingleTenantManager(dataSource);
	}
}
