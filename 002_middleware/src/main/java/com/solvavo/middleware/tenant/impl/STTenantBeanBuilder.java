package com.solvavo.middleware.tenant.impl;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBeanBuilder;

/**
 * Builds copies of the tenant bean of a single-tenant server.
 */
public class STTenantBeanBuilder extends TenantBeanBuilder<AppCache> {
}
