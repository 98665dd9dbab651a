package com.solvavo.middleware.registry.impl;

/**
 * The object operation a service implements in an object service.
 */
public class ServiceMetadata {

    private final String objectId;

    private final String operationId;

    ServiceMetadata(final String objectId, final String operationId) {
        this.objectId = objectId;
        this.operationId = operationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOperationId() {
        return operationId;
    }
}
