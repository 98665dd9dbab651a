/*
 * Declares the monitoring switches as typed ConfigProperty constants keyed by their
 * server_configuration name, both boolean and off by default.
 */
package com.solvavo.middleware.monitoring;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Monitoring settings.
 * Each name is the property's key in the server_configuration table.
 */
public final class MonitoringProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final MonitoringProperties<Boolean> ENABLE_PERF_MEASUREMENT = new MonitoringProperties<>(
            "KONY_SERVER_ENABLE_PERF_MEASUREMENT", Boolean.class, false);

    public static final MonitoringProperties<Boolean> ENABLE_ENVIRONMENT_MONITORING = new MonitoringProperties<>(
            "KONY_SERVER_ENABLE_ENVIRONMENT_MONITORING", Boolean.class, false);

    /**
     * Private, so the constants declared here are the only instances.
     */
    private MonitoringProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
