package com.solvavo.middleware.tenant;

/**
 * The tenant id of the request the current thread serves.
 */
public final class TenantThreadLocal {

    private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();

    private TenantThreadLocal() {
    }

    public static void set(final String tenantId) {
        TENANT_ID.set(tenantId);
    }

    /**
     * @return the tenant id set for this thread, or null
     */
    public static String get() {
        return TENANT_ID.get();
    }

    public static void remove() {
        TENANT_ID.remove();
    }
}
