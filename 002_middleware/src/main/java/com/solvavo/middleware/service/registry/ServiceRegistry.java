package com.solvavo.middleware.service.registry;

import java.util.ServiceLoader;

/**
 * Hands out the runtime's implementation of a service type. A runtime registers an implementation
 * as a java.util.ServiceLoader provider (META-INF/services/&lt;type name&gt;).
 */
public final class ServiceRegistry {

    private ServiceRegistry() {
    }

    /**
     * @return the first provider of the type, or null when none is registered
     */
    public static <T> T getService(Class<T> type) {
        return ServiceLoader.load(type).findFirst().orElse(null);
    }
}
