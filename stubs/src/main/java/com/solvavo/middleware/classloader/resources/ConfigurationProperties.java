package com.solvavo.middleware.classloader.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the middleware engine's configuration properties of a tenant (not in this
 * repository), which custom code reads through the engine: the configurable parameters for the
 * server and for the client apps, by name.
 */
public class ConfigurationProperties {

    private final Map<String, String> serverProperties = new ConcurrentHashMap<>();
    private final Map<String, String> clientAppProperties = new ConcurrentHashMap<>();

    /**
     * @return the server parameters, changeable
     */
    public Map<String, String> getAllServerProperties() {
        return serverProperties;
    }

    /**
     * @return the client app parameters, changeable
     */
    public Map<String, String> getAllClientAppProperties() {
        return clientAppProperties;
    }
}
