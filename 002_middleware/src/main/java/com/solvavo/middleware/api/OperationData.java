/*
 * Holds the context of one integration service operation call: service id, operation id, object
 * id, version, HTTP method and the output wrapper. Getters are public, but the setters are
 * package-private, so only classes in this package can fill an instance in.
 */
package com.solvavo.middleware.api;

/**
 * Class contains OperationData context info
 *
 */
public class OperationData {
    private String serviceId;
    private String operationId;
    private String objectId;
    /**
     * The old enum form of the operation; both of its accessors are marked deprecated.
     */
    private OperationsEnum operation;
    private String version;
    private String httpMethod;
    private ServiceOutputWrapper serviceOutputWrapper;

    public String getServiceId() {
        return serviceId;
    }

    void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getOperationId() {
        return operationId;
    }

    void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getObjectId() {
        return objectId;
    }

    void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Deprecated
    public OperationsEnum getOperation() {
        return operation;
    }

    @Deprecated
    void setOperation(OperationsEnum operation) {
        this.operation = operation;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public ServiceOutputWrapper getServiceOutputWrapper() {
        return serviceOutputWrapper;
    }

    void setServiceOutputWrapper(ServiceOutputWrapper serviceOutputWrapper) {
        this.serviceOutputWrapper = serviceOutputWrapper;
    }

    public String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints only the four ids and version, so httpMethod, operation and the output wrapper
        // never appear in logs of this object.
        return String.format("OperationData[ServiceId=%s, Version=%s, ObjectId=%s, OperationId=%s]",
                this.serviceId, this.version, this.objectId, this.operationId);
    }
}
