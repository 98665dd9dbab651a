package com.solvavo.middleware.tenant;

/**
 * Loads the tenants a {@link ReadableTenantEnvManager} serves.
 *
 * @param <T> the type of the tenants' app caches
 */
public interface WritableTenantEnvManager<T> {

    /**
     * Loads (or loads again) the tenants that are known before any request.
     *
     * @throws TenantException if a tenant cannot be loaded
     */
    void initialize() throws TenantException;

    ReadableTenantEnvManager<T> getReadableTenantEnvManager();
}
