package com.solvavo.middleware.classloader.resources;

import java.util.Map;

/**
 * Stands in for the middleware engine's keeper of a tenant's configuration properties (not in this
 * repository): fills them from the configurable parameters stored in the database.
 */
public final class ConfigurationPropertiesManager {

    private ConfigurationPropertiesManager() {
    }

    public static void clearAllProperties(final ConfigurationProperties properties) {
        properties.getAllServerProperties().clear();
        properties.getAllClientAppProperties().clear();
    }

    public static void addOrUpdateServerProperties(final ConfigurationProperties properties, final Map<String, String> values) {
        putNonNull(properties.getAllServerProperties(), values);
    }

    public static void addOrUpdateClientAppProperties(final ConfigurationProperties properties,
            final Map<String, String> values) {
        putNonNull(properties.getAllClientAppProperties(), values);
    }

    /**
     * Brings the properties up to the parameters now stored: those that were stored before (null
     * when nothing was) and are no longer are removed, the others added or updated.
     */
    public static void analyzeDbChangesAndUpdateConfigBean(final ConfigurationProperties properties,
            final Map<String, String> serverParams, final Map<String, String> previousServerParams,
            final Map<String, String> clientParams, final Map<String, String> previousClientParams) {
        update(properties.getAllServerProperties(), serverParams, previousServerParams);
        update(properties.getAllClientAppProperties(), clientParams, previousClientParams);
    }

    private static void update(final Map<String, String> target, final Map<String, String> params,
            final Map<String, String> previousParams) {
        if (previousParams != null) {
            previousParams.keySet().stream().filter(name -> params == null || !params.containsKey(name)).forEach(target::remove);
        }
        putNonNull(target, params);
    }

    private static void putNonNull(final Map<String, String> target, final Map<String, String> values) {
        if (values != null) {
            values.forEach((name, value) -> {
                if (name != null && value != null) {
                    target.put(name, value);
                }
            });
        }
    }
}
