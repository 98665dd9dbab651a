package com.solvavo.middleware.tenant;

import com.wellato.mobilefabric.cache.director.CacheDirector;

/**
 * Finds the tenant a request belongs to.
 *
 * @param <T> the type of the tenants' app caches
 */
public interface ReadableTenantEnvManager<T> {

    /**
     * @param tenantIdentifier as given by {@link #getTenantIdentifierFromServerName(String)}
     * @return the tenant, or null when there is none with that identifier
     * @throws TenantException if the tenant cannot be loaded
     */
    TenantBean<T> getTenantBean(String tenantIdentifier) throws TenantException;

    /**
     * @param serverName the server name of a request
     * @return the identifier of the tenant the name belongs to
     */
    String getTenantIdentifierFromServerName(String serverName);

    /**
     * @param cacheDirector the distributed cache, or null when there is none
     * @return a report of the tenants this manager serves
     */
    String getHealthCheck(CacheDirector cacheDirector);
}
