/*
 * Declares typed configuration properties with defaults. Because the constructor is private,
 * EAS_SERVICES_DISCOVERY is the only instance.
 */
package com.wellato.console.admin.properties;

import com.solvavo.middleware.config.ConfigProperty;

public final class EasProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final EasProperties<String> EAS_SERVICES_DISCOVERY = new EasProperties<>("KONY_SERVER_EAS_SERVICE_DISCOVERY_JSON", String.class, "");

    private EasProperties(String name, Class<T> clazz, T defaultValue) {
        super(name, clazz, defaultValue);
    }
}
