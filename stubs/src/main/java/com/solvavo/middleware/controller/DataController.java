package com.solvavo.middleware.controller;

import com.solvavo.middleware.services.ServiceDelegate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the middleware engine's request controller (not in this repository): after init
 * it holds the processors by name, here only the service delegator that picks a service's
 * connector.
 */
public class DataController {

    private final Map<String, Object> processors = new ConcurrentHashMap<>();

    /**
     * Holds the one controller of the server.
     */
    public static final class InstanceManager {

        private static final DataController INSTANCE = new DataController();

        private InstanceManager() {
        }

        public static DataController getInstance() {
            return INSTANCE;
        }
    }

    public void init() {
        processors.putIfAbsent("ServiceDelegator", new ServiceDelegate());
    }

    /**
     * @return the processor of the name, or null
     */
    public Object getProcessor(final String name) {
        return processors.get(name);
    }
}
