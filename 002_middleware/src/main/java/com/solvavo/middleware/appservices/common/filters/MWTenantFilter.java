package com.solvavo.middleware.appservices.common.filters;

import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.TenantThreadLocal;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.mobilefabric.fendenor.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the filters that resolve the tenant of a request from its server name, through the
 * tenant manager in the servlet context.
 */
public abstract class MWTenantFilter extends AbstractFilter {

    private static final Logger LOGGER = Logger.getLogger(MWTenantFilter.class);

    /**
     * Finds the request's tenant, puts its bean on the request (for
     * {@link TenantUtilities#getTenantBeanFromRequest}) and its id in {@link TenantThreadLocal}.
     *
     * @return the tenant bean, or null while no tenant manager is in the servlet context
     * @throws MiddlewareException with {@link Opstatus#TENANT_NOT_EXIST} (HTTP 404) when the server
     *         name belongs to no tenant, or {@link Opstatus#TENANT_LOAD_FAILED} when the tenant cannot
     *         be loaded
     */
    protected TenantBean<AppCache> getTenantBeanAndAddToRequest(final HttpServletRequest request)
            throws MiddlewareException {
        final ReadableTenantEnvManager<AppCache> tenantEnvManager = MiddlewareUtils
                .getReadableTenantEnvManager(request.getServletContext());
        if (tenantEnvManager == null) {
            LOGGER.W().warnLog(Logger.T, "No tenant manager yet; request {} has no tenant", request.getRequestURI());
            return null;
        }
        final String tenantIdentifier = tenantEnvManager.getTenantIdentifierFromServerName(request.getServerName());
        final TenantBean<AppCache> tenantBean;
        try {
            tenantBean = tenantEnvManager.getTenantBean(tenantIdentifier);
        } catch (TenantException e) {
            throw new MiddlewareException(e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Opstatus.TENANT_LOAD_FAILED,
                    tenantIdentifier, e.getMessage());
        }
        if (tenantBean == null) {
            throw new MiddlewareException(HttpServletResponse.SC_NOT_FOUND, Opstatus.TENANT_NOT_EXIST, tenantIdentifier);
        }
        request.setAttribute(TenantUtilities.TENANT_BEAN_ATTRIBUTE, tenantBean);
        TenantThreadLocal.set(tenantBean.getTenantId());
        return tenantBean;
    }
}
