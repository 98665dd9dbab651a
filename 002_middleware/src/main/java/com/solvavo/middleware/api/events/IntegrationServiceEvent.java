package com.solvavo.middleware.api.events;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.HashMap;
import java.util.Map;

/**
 * Invokes an integration service operation identified by service id, operation id and version.
 */
public class IntegrationServiceEvent extends AbstractServiceEvent {
    private static final Logger LOGGER = Logger.getLogger(IntegrationServiceEvent.class);

    public IntegrationServiceEvent(String serviceId, String operationId, String version) {
        super(serviceId, operationId, version);
        LOGGER.D().debugLog(Logger.T, "Created integration service event with service id: {}, operation id: {} and version: {}",
                serviceId, operationId, version);
    }

    /**
     * String data is parsed as a JSON object. Any other data must be a Map or it fails with
     * ClassCastException, and null data fails when copied.
     */
    @Override
    protected Map<String, Object> buildInputMap(EventData eventData) {
        Object data = eventData.getData();
        LOGGER.D().debugLog(Logger.T, "Created input map for integration service. Data: {}", data);
        if (data instanceof String) {
            // Build input map from string data.
            return buildInputMapFromString(eventData);
        } else {
            // Building a copy of the original data to prevent modifications.
            return new HashMap<>((Map<String, Object>) data);
        }
    }

    /**
     * Operation data is built again on every event through the current services manager.
     */
    @Override
    protected OperationData getOperationData() throws MiddlewareException {
        LOGGER.D().debugLog(Logger.T, "Created operation data for integration service event with service id: {}, operation id: {} and version: {}",
                getServiceId(), getOperationId(), getVersion());
        return getServicesManager().getOperationDataBuilder()
                .withServiceId(getServiceId())
                .withOperationId(getOperationId())
                .withVersion(getVersion())
                .build();
    }
}
