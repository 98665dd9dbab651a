package com.solvavo.middleware.tenant.impl;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBeanBuilder;

/**
 * Builds copies of the tenant beans of a multi-tenant server.
 */
public class MTTenantBeanBuilder extends TenantBeanBuilder<AppCache> {
}
