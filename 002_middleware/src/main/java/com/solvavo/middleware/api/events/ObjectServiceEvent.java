package com.solvavo.middleware.api.events;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.Map;

/**
 * Invokes an object service operation, which needs an object id in addition to service, operation
 * and version.
 */
public class ObjectServiceEvent extends AbstractServiceEvent {
    private static final Logger LOGGER = Logger.getLogger(ObjectServiceEvent.class);
    
    private final String objectId;

    public ObjectServiceEvent(String serviceId, String objectId, String operationId, String version) {
        super(serviceId, operationId, version);
        this.objectId = objectId;
        LOGGER.D().debugLog(Logger.T, "Created object service event with service id: {}, object id: {}, operation id: {} and version: {}",
                serviceId, objectId, operationId, version);
    }

    /**
     * Data is always converted through its string form and parsed as a JSON object, unlike the
     * integration event, which copies Map data directly.
     */
    @Override
    protected Map<String, Object> buildInputMap(EventData eventData) {
        return buildInputMapFromString(eventData);
    }

    /**
     * Operation data is built again on every event, with the object id included.
     */
    @Override
    protected OperationData getOperationData() throws MiddlewareException {
        LOGGER.D().debugLog(Logger.T, "Created operation data for integration service event with service id: {}, object id: {}, operation id: {} and version: {}",
            getServiceId(), objectId, getOperationId(), getVersion());
        return getServicesManager().getOperationDataBuilder()
                .withServiceId(getServiceId())
                .withObjectId(objectId)
                .withOperationId(getOperationId())
                .withVersion(getVersion())
                .build();
    }

    public String getObjectId() {
        return objectId;
    }
}
