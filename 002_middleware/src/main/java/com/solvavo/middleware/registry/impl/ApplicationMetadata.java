package com.solvavo.middleware.registry.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ObjectMapping;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.solvavo.middleware.registry.vo.Service;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A loaded app version: its services by id and, for an object service, the operations of each
 * object with the service behind each one.
 */
public class ApplicationMetadata {

    private final AppVersion applicationVersion;

    private final ModifiableAppCache appCache;

    private final Map<String, Service> servicesById = new LinkedHashMap<>();

    private final Map<String, Map<String, Operationmapping>> operationMappingsMap = new HashMap<>();

    private final Map<String, ServiceMetadata> serviceMetadataMap = new HashMap<>();

    ApplicationMetadata(final Application application, final AppVersion applicationVersion, final ModifiableAppCache appCache) {
        this.applicationVersion = applicationVersion;
        this.appCache = appCache;
        for (Service service : application.getServices().getService()) {
            servicesById.put(service.getId(), service);
        }
        for (ObjectMapping objectMapping : application.getObjectMappings().getObjectMapping()) {
            final Map<String, Operationmapping> operations = new LinkedHashMap<>();
            for (Operationmapping operationMapping : objectMapping.getOperationMappings().getOperationMapping()) {
                operations.put(operationMapping.getOperation(), operationMapping);
                serviceMetadataMap.put(operationMapping.getServiceid(),
                        new ServiceMetadata(servicesById.get(operationMapping.getServiceid()), objectMapping.getObjectid(),
                                operationMapping.getOperation()));
            }
            operationMappingsMap.put(objectMapping.getObjectid(), operations);
        }
    }

    public AppVersion getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * @return the cache the app version is loaded into
     */
    public ModifiableAppCache getAppCache() {
        return appCache;
    }

    /**
     * @return the service with the id, or null
     */
    public Service getService(final String serviceId) {
        return servicesById.get(serviceId);
    }

    /**
     * @return object id to (operation name to its mapping)
     */
    public Map<String, Map<String, Operationmapping>> getOperatonMapingsMap() {
        return operationMappingsMap;
    }

    /**
     * @return the object and operation the service implements; both null for a service that
     *         implements no object operation
     */
    public ServiceMetadata getServiceMetadata(final String serviceId) {
        return serviceMetadataMap.getOrDefault(serviceId, new ServiceMetadata(getService(serviceId), null, null));
    }
}
