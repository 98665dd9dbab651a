/*
 * Runs data-adapter operations for a given adapter id: connection tests, metadata exploration,
 * authentication and metadata fetches, each driven by a request payload map. Every public method
 * reads the map under "connectionproperties" through getConnectionParams, builds a fresh
 * MetaExploreAdapterHelper for the adapter id, calls one helper operation and turns the outcome
 * into a JsonResponse. No state is kept between calls beyond the constant keys. Any exception,
 * including a missing connection map, is caught and returned as an error message instead of being
 * thrown.
 */
package com.wellato.console.admin.controllers;

import com.google.gson.Gson;
import com.wellato.console.metaexploreadapter.MetaExploreAdapterHelper;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import java.util.Map;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class MetaExploreAdapterHandler {
    private static final Logger LOGGER = Logger.getLogger(MetaExploreAdapterHandler.class);
    private static final String CONNECTION_PROPERTIES_KEY = "connectionproperties";
    private static final String METADATA_FORMATTER_OBJECT_KEY = "metadataformatterobject";

    /**
     * Returns status SUCCESS only when the helper reports true; a false result or any exception
     * yields an error message and no status.
     */
    public JsonResponse testConnection(String dataAdapterId, Map<String, Object> requestPayload,
            TenantBean<AppCache> tenantBean) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
              /** Fetch the connection properties from request payload
             * This will have all the connections parameters
             * required to connection to a data source
             */
            Map<String, Object> connectionProps = getConnectionParams(requestPayload);
            MetaExploreAdapterHelper metaExploreAdapterHelper = new MetaExploreAdapterHelper(dataAdapterId);
            /**
             * Invokes the test connection of Data Adapter Implementation
             */
            LOGGER.D().debugLog(Logger.T, "Before test connection initialization");
            boolean status = metaExploreAdapterHelper.testConnection(connectionProps, tenantBean);
            if (!status) {
                LOGGER.D().debugLog(Logger.T, "Test connection failed");
                jsonResponse.setErrorMessage("Test connection failed");
            } else {
                LOGGER.D().debugLog(Logger.T, "Test connection is successful");
                jsonResponse.setStatus("SUCCESS");
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to process the request", e);
            // If the exception has no message, String.format renders it as "null", giving "Test
            // connection failed with error : null".
            jsonResponse.setErrorMessage(String.format("Test connection failed with error : %s", e.getMessage()));
        }
        return jsonResponse;
    }

    public JsonResponse metaExplore(String dataAdapterId, Map<String, Object> requestPayload,
            TenantBean<AppCache> tenantBean) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
            /**
             * Fetch the connection properties from request payload
             * This will have all the connections parameters
             * required to connection to a data source
             */
            Map<String, Object> connectionProps = getConnectionParams(requestPayload);
            // The unchecked cast throws ClassCastException when the value is present but not a
            // map; the catch block below turns that into an error response.
            Map<String, Object> metadataFormatter = (Map<String, Object>) requestPayload.get(METADATA_FORMATTER_OBJECT_KEY);
            JSONObject metaDataResult = null;
            MetaExploreAdapterHelper metaExploreAdapterHelper = new MetaExploreAdapterHelper(dataAdapterId);
            // The formatter is optional here: without it the helper is called with a null
            // JSONObject, unlike fetchMetaData, which rejects a missing formatter.
            if (metadataFormatter != null) {
                LOGGER.D().debugLog(Logger.T, "Explore call using the meta data : {}", metadataFormatter);
                metaDataResult = metaExploreAdapterHelper.explore(connectionProps, new JSONObject(metadataFormatter), tenantBean);
            } else {
                LOGGER.D().debugLog(Logger.T, "Explore call with out any meta data payload");
                metaDataResult = metaExploreAdapterHelper.explore(connectionProps, null, tenantBean);
            }
            // A null explore result still counts as success, reported with an empty result string
            // rather than an error.
            if (metaDataResult != null) {
                jsonResponse.setStatus("SUCCESS");
                jsonResponse.setResult(metaDataResult.toString());
            } else {
                LOGGER.D().debugLog(Logger.T, "Meta data explore response is null");
                jsonResponse.setStatus("SUCCESS");
                jsonResponse.setResult("");
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to process the request", e);
            jsonResponse.setErrorMessage(String.format("Meta explore failed with error : %s", e.getMessage()));
        }
        return jsonResponse;
    }

    /**
     * Unlike the other operations this one takes no tenant bean, because the helper's login call
     * uses only the connection properties.
     */
    public JsonResponse authenticate(String dataAdapterId, Map<String, Object> requestPayload) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
            /**
             * Fetch the connection properties from request payload
             * This will have all the connections parameters
             * required to connection to a data source
             */
            Map<String, Object> connectionProps = getConnectionParams(requestPayload);
            MetaExploreAdapterHelper metaExploreAdapterHelper = new MetaExploreAdapterHelper(dataAdapterId);
            /**
             * Invokes the authenticate feature of Data Adapter Implementation
             */
            LOGGER.D().debugLog(Logger.T, "Before login call");
            boolean status = metaExploreAdapterHelper.login(connectionProps);
            if (!status) {
                jsonResponse.setErrorMessage("Authentication failed");
            } else {
                LOGGER.D().debugLog(Logger.T, "Login with given params successful");
                jsonResponse.setStatus("SUCCESS");
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to process the request", e);
            jsonResponse.setErrorMessage(String.format("Authentication failed with error : %s", e.getMessage()));
        }
        return jsonResponse;
    }

    public JsonResponse fetchMetaData(String dataAdapterId, Map<String, Object> requestPayload,
            TenantBean<AppCache> tenantBean) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
            /**
             * Fetch the connection properties from request payload
             * This will have all the connections parameters
             * required to connection to a data source
             */
            Map<String, Object> connectionProps = getConnectionParams(requestPayload);
            // Read as a plain Object, so any payload shape is accepted and serialized with Gson
            // below, for example a map {"table":"x"} becomes the JSON string {"table":"x"}.
            Object metadataFormatter = requestPayload.get(METADATA_FORMATTER_OBJECT_KEY);
            JSONObject metaDataResult = null;
            MetaExploreAdapterHelper metaExploreAdapterHelper = new MetaExploreAdapterHelper(dataAdapterId);
            if (metadataFormatter != null) {
                LOGGER.D().debugLog(Logger.T, "Fetch meta data call using the meta info : {}", metadataFormatter);
                metaDataResult = metaExploreAdapterHelper.fetchMetaData(connectionProps,
                        new Gson().toJson(metadataFormatter), tenantBean);
            } else {
                // The missing-formatter case returns early without setting a status, so the caller
                // sees only the error message.
                jsonResponse.setErrorMessage(String.format("Invalid request payload, %s key is missing",
                        METADATA_FORMATTER_OBJECT_KEY));
                return jsonResponse;
            }
            // As in metaExplore, a null result is reported as SUCCESS with an empty result.
            if (metaDataResult != null) {
                jsonResponse.setStatus("SUCCESS");
                jsonResponse.setResult(metaDataResult.toString());
            } else {
                LOGGER.D().debugLog(Logger.T, "Meta data explore response is null");
                jsonResponse.setStatus("SUCCESS");
                jsonResponse.setResult("");
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to process the request", e);
            jsonResponse.setErrorMessage(String.format("Fetch metadata failed with error : %s", e.getMessage()));
        }
        return jsonResponse;
    }

    /**
     * Callers rely on the exception thrown here to reject payloads without connection properties;
     * it is caught by each public method and reported as its operation-specific error.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getConnectionParams(Map<String, Object> requestPayload)
            throws Exception {
        // A present but non-map value throws ClassCastException here rather than the missing-key
        // exception.
        Map<String, Object> connectionParams = (Map<String, Object>) requestPayload.get(CONNECTION_PROPERTIES_KEY);
        if (connectionParams == null) {
            throw new Exception(String.format("Invalid request payload, %s key is missing",
                    CONNECTION_PROPERTIES_KEY));
        }
        return connectionParams;
    }
}
