package com.wellato.middleware.apps.tenancy;

import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.TenantThreadLocal;

import javax.servlet.http.HttpServletRequest;

/**
 * Tenancy of the apps web application and of the request the current thread serves.
 */
public final class TenantUtilities {

	private TenantUtilities() {
	}

	/**
	 * @return whether the server runs multi-tenant (the kony_server_tenancy system property)
	 */
	public static boolean isMultiTenant() {
		return com.solvavo.middleware.utilities.TenantUtilities.isMultiTenant();
	}

	/**
	 * Makes the tenant's id the one the DAOs of the current thread read in.
	 */
	public static void setTenantIdentifierToThreadLocal(final TenantBean<AppConfigCache> tenantBean) {
		TenantThreadLocal.set(tenantBean.getTenantId());
	}

	/**
	 * @return the tenant the request's server name belongs to
	 * @throws TenantException if the manager knows no tenant for it
	 */
	public static TenantBean<AppConfigCache> getTenantBean(final HttpServletRequest request,
			final ReadableTenantEnvManager<AppConfigCache> tenantManager) throws TenantException {
		final String tenantIdentifier = tenantManager.getTenantIdentifierFromServerName(request.getServerName());
		final TenantBean<AppConfigCache> tenantBean = tenantManager.getTenantBean(tenantIdentifier);
		if (tenantBean == null) {
			throw new TenantException("No tenant for server name " + request.getServerName());
		}
		return tenantBean;
	}
}
