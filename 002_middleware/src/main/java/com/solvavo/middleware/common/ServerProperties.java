package com.solvavo.middleware.common;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the middleware server.
 * Each name is the property's key in the server_configuration table.
 */
public final class ServerProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * The context path the middleware services are deployed under.
     */
    public static final ServerProperties<String> SERVICES_CONTEXT_PATH = new ServerProperties<>(
            "KONY_SERVER_SERVICES_CONTEXT_PATH", String.class, "services");

    private ServerProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
