package com.solvavo.middleware.api.events;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscriber that answers each event by invoking one service operation. Subclasses supply the
 * operation and may shape inputs, headers, attributes and result handling.
 */
public abstract class AbstractServiceEvent implements EventSubscriber {
    private static final Logger LOGGER = Logger.getLogger(AbstractServiceEvent.class);

    private final String serviceId;
    private final String operationId;
    private final String version;

    public AbstractServiceEvent(String serviceId, String operationId, String version) {
        this.serviceId = serviceId;
        this.operationId = operationId;
        this.version = version;
    }

    @Override
    public void onEvent(EventData eventData) {
        LOGGER.D().debugLog(Logger.T, "Received onEvent call in AbstractServiceEvent for event {}",
                eventData.toString());

        // Only MiddlewareException reaches handleException; runtime exceptions propagate to the
        // caller of onEvent.
        try {
            ServicesManager servicesManager = getServicesManager();
            OperationData operationData = getOperationData();
            // The operation is invoked synchronously.
            Result result = servicesManager
                    .getRequestBuilder(operationData)
                        .withInputs(buildInputMap(eventData))
                        .withHeaders(buildHeaderMap(eventData))
                        .withAttributes(buildAttributeMap(eventData))
                        .build()
                    .invokeServiceAndGetResult();
            handleResult(eventData, result);
        } catch (MiddlewareException e) {
            LOGGER.E().errorLog(Logger.T, "Error occured while executing onEvent for event {}", eventData.toString());
            LOGGER.E().errorLog(Logger.T, "{}", e);
            handleException(eventData, e);
        }
    }

    /**
     * Null by default, so no attributes are passed unless a subclass overrides this.
     */
    protected Map<String, Object> buildAttributeMap(EventData eventData) {
        return null;
    }

    protected ServicesManager getServicesManager() throws MiddlewareException {
        return ServicesManagerHelper.getServicesManager();
    }

    protected abstract OperationData getOperationData() throws MiddlewareException;
    
    /**
     * Null by default; subclasses build the inputs from the event data.
     */
    protected Map<String, Object> buildInputMap(EventData eventData) {
        return null;
    }

    /**
     * Headers come from the event's "headers" metadata and are null when absent. A value that is
     * not a Map fails with ClassCastException.
     */
    protected Map<String, Object> buildHeaderMap(EventData eventData) {
        @SuppressWarnings("unchecked")
        Map<String, String> headersMap = (Map<String, String>) eventData.getAdditionalMetadata("headers");
        if (headersMap != null) {
            LOGGER.D().debugLog(Logger.T, "Created header map for service event");
            // Return the copy of headers map.
            return new HashMap<>(headersMap);
        }
        LOGGER.D().debugLog(Logger.T, "Headers not found in event data, returning null header map.");
        return null;
    }

    protected void handleResult(EventData eventData, Result result) {
        LOGGER.D().debugLog(Logger.T, "Handle result for topic {}", eventData.getTopic());
    }

    protected void handleException(EventData eventData, MiddlewareException exception) {
        LOGGER.E().errorLog(Logger.T,
                "Exception occurred while invoking the operation {} of service {} for topic {}",
                operationId, serviceId, eventData.getTopic(), exception);
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Parses the string form of the event data as a JSON object. Gson maps numbers to Double, so
     * {"a":1} gives a=1.0. Malformed or non-object JSON, including null data (the text "null"),
     * logs a warning and yields null.
     */
    protected Map<String, Object> buildInputMapFromString(EventData eventData) {
        Object data = eventData.getData();
        LOGGER.D().debugLog(Logger.T, "Created input map for with data: {}", data);
        try {
            JsonObject jsonObject = JsonParser.parseString(String.valueOf(data)).getAsJsonObject();
            return new Gson().fromJson(jsonObject, Map.class);
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error while populating input map.", e);
            return null;
        }
    }
}
