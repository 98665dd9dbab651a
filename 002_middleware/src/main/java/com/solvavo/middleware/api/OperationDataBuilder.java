package com.solvavo.middleware.api;

/**
 * Builds OperationData; it lives in the same package because OperationData's setters are
 * package-private.
 */
public class OperationDataBuilder {

    private String serviceId;
    private String objectId;
    private String operationId;
    private String version;

    public OperationDataBuilder withServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public OperationDataBuilder withObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public OperationDataBuilder withOperationId(String operationId) {
        this.operationId = operationId;
        return this;
    }

    public OperationDataBuilder withVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Each call gives a new OperationData from the values set so far.
     */
    public OperationData build() {
        OperationData operationData = new OperationData();
        operationData.setServiceId(serviceId);
        operationData.setObjectId(objectId);
        operationData.setOperationId(operationId);
        operationData.setVersion(version);
        return operationData;
    }
}
