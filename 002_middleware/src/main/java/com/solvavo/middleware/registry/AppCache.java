package com.solvavo.middleware.registry;

/**
 * The published apps a tenant holds; tenant beans carry one.
 */
public interface AppCache {

    /**
     * @return the admin schema of the tenant whose apps these are
     */
    String getSchemaName();
}
