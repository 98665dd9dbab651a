/*
 * Base subscriber that reacts to an event by invoking one fixed integration service operation,
 * named by the service id, operation id and version given at construction. onEvent gets a
 * ServicesManager, builds OperationData and sends inputs and headers from overridable hook
 * methods. It then passes the Result to handleResult, or a MiddlewareException to handleException.
 * By default the hooks send null maps and only log the result or the failure.
 */
package com.solvavo.middleware.api.events;

import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class IntegrationServiceEvent implements EventSubscriber {
    private static final Logger LOGGER = LogManager.getLogger(IntegrationServiceEvent.class);

    private final String serviceId;
    private final String operationId;
    private final String version;

    public IntegrationServiceEvent(String serviceId, String operationId, String version) {
        this.serviceId = serviceId;
        this.operationId = operationId;
        this.version = version;
    }

    @Override
    public void onEvent(EventData eventData) {
        try {
            // Fetched per event rather than at construction, so the global supplier only has to be
            // set by the time an event arrives.
            ServicesManager servicesManager = ServicesManagerHelper.getServicesManager();
            OperationData operationData = servicesManager.getOperationDataBuilder().withServiceId(serviceId)
                    .withOperationId(operationId)
                    .withVersion(version)
                    .build();
            Result result = servicesManager.getRequestBuilder(operationData)
                    .withInputs(buildInputMap(eventData))
                    .withHeaders(buildHeaderMap(eventData))
                    .build().invokeServiceAndGetResult();
            handleResult(eventData, result);
        } catch(MiddlewareException e) {
            // Only MiddlewareException is caught; runtime exceptions from the hooks or builders
            // propagate to the code that delivered the event.
            handleException(eventData, e);
        }
    }

    /**
     * Returns null by default; override it to map event data into service inputs.
     */
    protected Map<String, Object> buildInputMap(EventData eventData) {
        return null;
    }

    protected Map<String, Object> buildHeaderMap(EventData eventData) {
        return null;
    }

    protected void handleResult(EventData eventData, Result result) {
        LOGGER.debug("Handle result for topic {}", eventData.getTopic());
    }

    protected void handleException(EventData eventData, MiddlewareException exception) {
        LOGGER.error("Exception occurred while invoking the operation {} of service {} for topic {}", operationId, serviceId, eventData.getTopic(), exception);
    }
}
