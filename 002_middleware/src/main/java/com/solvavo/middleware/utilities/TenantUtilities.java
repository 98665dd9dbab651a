package com.solvavo.middleware.utilities;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantThreadLocal;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Tenancy of this server and of the current request.
 */
public final class TenantUtilities {

    /** The system property the console's listener sets to singleTenant or multiTenant. */
    public static final String TENANCY_PROPERTY = "kony_server_tenancy";

    /** The request attribute holding the request's tenant bean. */
    public static final String TENANT_BEAN_ATTRIBUTE = "tenantBean";

    private static final String MULTI_TENANT = "multiTenant";

    private TenantUtilities() {
    }

    /**
     * @return whether the {@value #TENANCY_PROPERTY} system property says multiTenant
     */
    public static boolean isMultiTenant() {
        return MULTI_TENANT.equalsIgnoreCase(System.getProperty(TENANCY_PROPERTY));
    }

    /**
     * @return the tenant bean the tenant filter put on the request, or null
     */
    @SuppressWarnings("unchecked")
    public static TenantBean<AppCache> getTenantBeanFromRequest(final HttpServletRequest request) {
        return (TenantBean<AppCache>) request.getAttribute(TENANT_BEAN_ATTRIBUTE);
    }

    /**
     * Cache entries of all tenants share one cache, so in multi-tenant mode a key is prefixed with
     * the tenant id of the current request.
     *
     * @param key a cache key
     * @return the key as stored in the cache
     */
    public static String updateAndGetMemCacheKeyWithTenantIdentifier(final String key) {
        final String tenantId = TenantThreadLocal.get();
        return isMultiTenant() && StringUtils.isNotBlank(tenantId) ? tenantId + "_" + key : key;
    }
}
