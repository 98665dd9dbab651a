package com.solvavo.middleware.registry.impl;

import com.solvavo.middleware.registry.vo.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * A service of a loaded app version: the service, its configuration by name and, in an object
 * service, the object operation it implements.
 */
public class ServiceMetadata {

    private final Service service;

    private final String objectId;

    private final String operationId;

    private final Map<String, String> configMap = new HashMap<>();

    /**
     * @param service the service, or null when the app has none of the id
     */
    public ServiceMetadata(final Service service, final String objectId, final String operationId) {
        this.service = service;
        this.objectId = objectId;
        this.operationId = operationId;
    }

    public Service getService() {
        return service;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOperationId() {
        return operationId;
    }

    /**
     * @return the service's configuration values by name, changeable
     */
    public Map<String, String> getConfigMap() {
        return configMap;
    }
}
