package com.solvavo.middleware.tenant.impl;

import com.solvavo.middleware.registry.impl.KonyAppCache;

/**
 * The app cache of a tenant of a multi-tenant server: the apps of the tenant's admin schema. The
 * schema holds one environment's apps, so the environment guid adds nothing to tell them apart.
 */
public class MultiTenantAppCache extends KonyAppCache {

    public MultiTenantAppCache(final String schemaName, final String envGuid) {
        super(schemaName);
    }
}
