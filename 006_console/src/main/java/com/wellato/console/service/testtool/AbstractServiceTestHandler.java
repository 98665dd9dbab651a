/*
 * Shared logic for the console's service test tool. It builds data controller requests from either
 * a raw JSON payload plus query string or a TestPayload object. It also renders a
 * ServiceTestStatus as a JSON string with a reshaped event list. The event reshaping is the least
 * obvious part: integration-service events are dropped and backend request and response events may
 * be relabeled to take their place. Subclasses supply only how the tenant bean is cloned for a
 * test run.
 */
package com.wellato.console.service.testtool;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.console.admin.util.AdminUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerRequestListener;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestJSONImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestListenerImpl;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class AbstractServiceTestHandler.
 *
 */
abstract class AbstractServiceTestHandler {

    private static final Logger LOGGER = Logger.getLogger(AbstractServiceTestHandler.class);

    /**
     * Implementations return a tenant bean to run the service test against, derived from the
     * caller's bean.
     */
    abstract TenantBean<AppCache> getClonedTenantBeanForServiceTest(TenantBean<AppCache> tenantBean)
        throws TenantException;

    /**
     * Prepare data controller request.
     *
     * @param request the request
     * @param testPayLoad the test pay load
     * @param testQueryParams the test query params
     * @return the data controller request
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    DataControllerRequest prepareDataControllerRequest(HttpServletRequest request, String testPayLoad,
        String testQueryParams) throws UnsupportedEncodingException {

        // A null or empty payload becomes an empty object; a payload that parses to anything other
        // than a JSON object makes getAsJsonObject throw.
        JsonObject jsonObject = (StringUtils.isEmpty(testPayLoad)) ? new JsonObject() :
                JsonParser.parseString(testPayLoad)
                          .getAsJsonObject();

        DataControllerRequest dataControllerRequest = new DataControllerRequestJSONImpl(jsonObject, request);
        Map<String, Object> headerMap = dataControllerRequest.getHeaderMap();
        // The session key header is copied from the incoming request, and the value may be null
        // when that header is absent.
        headerMap.put("KonySAP-Session-Key", request.getHeader("KonySAP-Session-Key"));

        // Drop the content type header in either spelling.
        headerMap.remove("content-type");
        headerMap.remove("Content-Type");
        headerMap.put("x-kony-server-console", "ADMIN-PORTAL-LOGICAL-URL-CHANGE");
        // Query parameters are decoded with the request's declared encoding, falling back to
        // UTF-8.
        String characterEncoding = (request.getCharacterEncoding() != null) ? request.getCharacterEncoding()
                : StandardCharsets.UTF_8.name();

        if (StringUtils.isNotEmpty(testQueryParams)) {
            // Segments without '=' are skipped, and splitting with limit 2 keeps any further '='
            // in the value. For "a=1&b=x%3Dy=z&c" the params are a="1" and b="x=y=z", and c is
            // dropped. Names and values are trimmed before decoding, so a '+' still decodes to a
            // space.
            String[] queryParamsArray = testQueryParams.split("&");
            for (String queryParam : queryParamsArray) {
                if (queryParam.contains("=")) {
                    String[] queryParams = queryParam.split("=", 2); //$NON-NLS-1$

                    dataControllerRequest.addRequestParam_(URLDecoder.decode(queryParams[0].trim(), characterEncoding),
                        URLDecoder.decode(queryParams[1].trim(), characterEncoding));
                }
            }
        }
        return dataControllerRequest;
    }

    /**
     * Convert test status to string.
     *
     * @param status the status
     * @return the string
     */
    String convertTestStatusToString(ServiceTestStatus status) {

        // When a result exists, its response, StatusCode and Status members are copied; any that
        // are missing end up as JSON null. Without a result the output reports status 400 with
        // "Error". Events are always passed through modifyEvents.
        JsonObject jsonObject = new JsonObject();
        if (StringUtils.isNotEmpty(status.getResult())) {
            JsonObject json = (JsonObject) JsonUtil.fromJSON(status.getResult(), JsonObject.class);
            jsonObject.add("response", json.get("response"));
            jsonObject.add("StatusCode", json.get("StatusCode"));
            jsonObject.add("Status", json.get("Status"));
        } else {
            jsonObject.addProperty("StatusCode", Response.Status.BAD_REQUEST.getStatusCode());
            jsonObject.addProperty("Status", "Error");
        }
        jsonObject.add("events", modifyEvents(status.getEvents()));
        return jsonObject.toString();
    }

    /**
     * To build Data controller Request object from the given test payload object.
     *
     * @param request
     *            : HttpServletRequest supplying the remote address.
     * @param testPayload
     *            : original test payload
     * @param testResponseData
     *            : test response data for the corresponding request
     * @return the prepare data controller request from test payload object
     */
    DataControllerRequest prepareDataControllerRequestFromTestPayloadObject(HttpServletRequest request,
        TestPayload testPayload, TestResponseData testResponseData) {
        LOGGER.D()
              .debugLog(Logger.T, "Inside prepareDataControllerRequestFromTestPayloadObject()");
        // Session writes made while the request is processed are recorded into the test response
        // context's session.
        BiConsumer<String, Object> sessionListener = (key, value) -> testResponseData.getTestResponseContext()
                                                                                     .getSession()
                                                                                     .put(key, value);
        DataControllerRequestListener listener = new DataControllerRequestListenerImpl(sessionListener);
        Map<String, Object> queryParamMap = testPayload.getTestData()
                                                       .getQueryParams();

        String queryString = AdminUtil.buildQueryString(queryParamMap);
        LOGGER.D()
              .debugLog(Logger.T, "Query string: {}", queryString); //$NON-NLS-1$

        // The query parameters reach the request twice: as the built query string passed to the
        // constructor, and one by one as request params with values converted by toString.
        DataControllerRequest request2 = (DataControllerRequest) new DataControllerRequestImpl(testPayload.getTestData()
                                                                                  .getFormData(),
            testPayload.getTestData()
                       .getHeaders(),
            request.getRemoteAddr(), listener, queryString);
        for (Map.Entry<String, Object> entry : queryParamMap.entrySet()) {
            request2.addRequestParam_(entry.getKey(), entry.getValue()
                                                          .toString());
        }
        return request2;
    }

    /**
     * return valid events information.
     *
     * @param eventsArray the events array
     * @return the JSONArray
     */
    JsonArray modifyEvents(JsonArray eventsArray) {

        // Only backend request and backend response events have a relabeling action, which renames
        // them in place to integration service input and output. updateEvents applies these only
        // when the surrounding list qualifies through isIntegrationServiceWithBackendInvoke.
        Map<String, BiConsumer<JsonArray, JsonElement>> mapProperEvents = new HashMap<>();
        mapProperEvents.put(DataAdapterEventType.BackendRequest.getId(), (newEventsStructure, anEvent) -> {
            updateEvent(anEvent, DataAdapterEventType.IntegrationServiceInput);
            newEventsStructure.add(anEvent);
        });
        mapProperEvents.put(DataAdapterEventType.BackendResponse.getId(), (newEventsStructure, anEvent) -> {
            updateEvent(anEvent, DataAdapterEventType.IntegrationServiceOutput);
            newEventsStructure.add(anEvent);
        });
        JsonArray newEventsStructure = new JsonArray();
        // The flag is computed once for the top-level list, while each child list gets its own
        // flag.
        boolean isIntegrationServiceWithBackend = isIntegrationServiceWithBackendInvoke(eventsArray);

        // For example, top-level [IntegrationServiceInput, BackendRequest, BackendResponse,
        // IntegrationServiceOutput] has two qualifying events. The output is therefore the two
        // backend events relabeled as IntegrationServiceInput and IntegrationServiceOutput, and
        // the original integration events are dropped.
        eventsArray.forEach(event -> {
            String eventType = event.getAsJsonObject()
                                    .get("eventType")
                                    .getAsString();
            if (DataAdapterEventType.ChildEvents.getId()
                                                .equalsIgnoreCase(eventType)) {
                // Child events are flattened one level into the output. Nested child-event groups
                // inside a child list, and integration-service events, are dropped.
                JsonArray jsonArr = event.getAsJsonObject()
                                         .get("events")
                                         .getAsJsonArray();
                boolean isChildIntegrationService = isIntegrationServiceWithBackendInvoke(jsonArr);
                jsonArr.forEach(anEvent -> {
                    String childEventType = anEvent.getAsJsonObject()
                                                   .get("eventType")
                                                   .getAsString();
                    if (!DataAdapterEventType.ChildEvents.getId()
                                                         .equalsIgnoreCase(childEventType)
                            && !isIntegrationServiceEvent(childEventType)) {
                        updateEvents(newEventsStructure, anEvent, mapProperEvents, isChildIntegrationService);
                    }
                });
            } else if (!isIntegrationServiceEvent(eventType)) {
                updateEvents(newEventsStructure, event, mapProperEvents, isIntegrationServiceWithBackend);
            }
        });
        return newEventsStructure;
    }

    /**
     * Update events.
     *
     * @param newEventsStructure the new events structure
     * @param anEvent the an event
     * @param mapProperEvents the map proper events
     * @param hasBothBackendAndIntegrationEvents the has both backend and integration events
     */
    private void updateEvents(JsonArray newEventsStructure, JsonElement anEvent,
        Map<String, BiConsumer<JsonArray, JsonElement>> mapProperEvents, boolean hasBothBackendAndIntegrationEvents) {
        String eventType = anEvent.getAsJsonObject()
                                  .get("eventType")
                                  .getAsString();
        // An event is relabeled only when its type has an entry in the map and the list it came
        // from qualifies; otherwise it is appended unchanged.
        BiConsumer<JsonArray, JsonElement> eventBehaviour = mapProperEvents.get(eventType);
        if ((eventBehaviour != null) && hasBothBackendAndIntegrationEvents) {
            eventBehaviour.accept(newEventsStructure, anEvent);
        } else {
            newEventsStructure.add(anEvent);
        }
    }

    /**
     * Checks if is integration service event.
     *
     * @param eventType the event type
     * @return true, if is integration service event
     */
    private boolean isIntegrationServiceEvent(String eventType) {
        // Comparison ignores case, so this filter matches more spellings than the exact-match
        // count in isIntegrationServiceWithBackendInvoke.
        return DataAdapterEventType.IntegrationServiceInput.getId()
                                                           .equalsIgnoreCase(eventType)
                || DataAdapterEventType.IntegrationServiceOutput.getId()
                                                                .equalsIgnoreCase(eventType);
    }

    /**
     * Update event.
     *
     * @param anEvent the a event
     * @param intEvent the int event
     */
    private void updateEvent(JsonElement anEvent, DataAdapterEventType intEvent) {
        // Mutates the event object in place, so the JSON element in the caller's original events
        // array is changed as well.
        anEvent.getAsJsonObject()
               .addProperty("eventType", intEvent.getId());
        anEvent.getAsJsonObject()
               .addProperty("eventName", intEvent.getName());
    }

    /**
     * Checks if is integration service with backend invoke.
     *
     * @param asJsonArray the as json array
     * @return true, if is integration service with backend invoke
     */
    private boolean isIntegrationServiceWithBackendInvoke(JsonArray asJsonArray) {
        // Every element must be a JSON object with an eventType member, or the conversion or
        // getAsString throws.
        Type type = new TypeToken<List<JsonObject>>() {
        }.getType();
        List<JsonObject> objects = new Gson().fromJson(asJsonArray, type);
        // The result is true only when exactly two events in total are integration service input
        // or backend request, matched case-sensitively. One of each qualifies, as would two of the
        // same type; three or more do not.
        return objects.stream()
                      .filter(object -> DataAdapterEventType.IntegrationServiceInput.getId()
                                                                                    .equals(object.get("eventType")
                                                                                                  .getAsString())
                              || DataAdapterEventType.BackendRequest.getId()
                                                                    .equals(object.get("eventType")
                                                                                  .getAsString()))
                      .count() == 2;
    }

}
