package com.solvavo.middleware.common;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Tenancy settings.
 * Each name is the property's key in the server_configuration table.
 */
public final class TenantProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * Single-tenant mode; only an explicit "false" selects multi-tenant mode.
     */
    public static final TenantProperties<Boolean> IS_SINGLE_TENANT = new TenantProperties<>(
            "KONY_SERVER_IS_SINGLE_TENANT", Boolean.class, true);

    private TenantProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
