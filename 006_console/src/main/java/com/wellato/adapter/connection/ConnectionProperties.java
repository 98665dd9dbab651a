package com.wellato.adapter.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings a data adapter connects to its back end with, by name.
 */
public class ConnectionProperties {

    private final Map<String, Object> properties;

    public ConnectionProperties(final Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    /**
     * @return the setting as text, or null when it is not set
     */
    public String getProperty(final String name) {
        final Object value = properties.get(name);
        return value == null ? null : value.toString();
    }
}
