package com.solvavo.middleware.config;

/**
 * Settings of the request trace log.
 * Each name is the property's key in the server_configuration table.
 */
public final class TraceLogProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final TraceLogProperties<String> LEVEL = new TraceLogProperties<>(
            "KONY_SERVER_TRACE_LOG_LEVEL", String.class, "OFF");

    private TraceLogProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
