package com.solvavo.middleware.api;

import com.solvavo.middleware.api.events.EventManager;
import com.solvavo.middleware.api.events.EventNotifier;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.metrics.KonyCustomMetrics;
import com.solvavo.middleware.registry.AppRegistryException;

/**
 * Entry point for operation data, service request building, metrics, caching and events. Instances
 * are obtained through ServicesManagerHelper.
 */
public interface ServicesManager {
    /**
     * A method to get the OperationData instance
     * @return @{OperationData} object
     * @throws AppRegistryException if the operation data cannot be resolved
     */
    OperationData getOperationData() throws AppRegistryException;

    /**
     * Allows Operation update from the given JSON data
     * @param jsonData
     */
    void updateOperation(String jsonData);

    /**
     * Helper to fetch configuration specific to a server
     *
     * @return configurable parameters helper.
     */
    ConfigurableParametersHelper getConfigurableParametersHelper();

    /**
     * Operation data builder.
     *
     *@return@{OperationDataBuilder}
     */
    OperationDataBuilder getOperationDataBuilder();

    /**
     * Builds the integration service request for the given operation.
     *
     * @param operationData
     * @return@{ServiceRequestBuilder}
     */
    ServiceRequestBuilder getRequestBuilder(OperationData operationData);

    /**
     * Gets a KonyCustomMetrics instance
     */
    KonyCustomMetrics getKonyCustomMetrics();

    /**
     * Returns the data passed from the device as part of the service request
     */
    DeviceRequestData getDeviceRequestData();

    /**
     * Returns the instance of cache
     */
    ResultCache getResultCache();

    /**
     * Returns the instance of event notifier
     */
    EventNotifier getEventNotifier();

    /**
     * EventData reads the app id and user profile from this handler when it is built with a
     * services manager.
     */
    IdentityHandler getIdentityHandler();

    /**
     * Returns the instance of event manager
     */
    EventManager getEventManager();
}
