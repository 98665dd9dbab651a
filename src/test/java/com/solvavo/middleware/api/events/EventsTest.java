/*
 * Tests event data and integration service events. The first test writes an EventData to JSON,
 * wraps it in an events array, reads it back and expects equality with every field intact. The
 * second gives ServicesManagerHelper a recording services manager and checks that an
 * IntegrationServiceEvent makes exactly one call to the named operation. That call must carry the
 * event's JSON data as inputs and its headers metadata as headers.
 */
package com.solvavo.middleware.api.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvavo.middleware.api.ConfigurableParametersHelper;
import com.solvavo.middleware.api.DeviceRequestData;
import com.solvavo.middleware.api.MWSupplier;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.OperationDataBuilder;
import com.solvavo.middleware.api.ServiceRequest;
import com.solvavo.middleware.api.ServiceRequestBuilder;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.metrics.KonyCustomMetrics;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EventsTest {

    @AfterEach
    void clearSupplier() {
        // Null resets the static supplier; without it the recorder of one test would stay in place
        // for the next.
        ServicesManagerHelper.setServicesManagerSupplier(null);
    }

    @Test
    void eventDataSurvivesJson() {
        EventData event = new EventData("orders/created", Map.of("orderId", "o-1"));
        event.addAdditionalMetadata("headers", Map.of("X-Channel", "web"));
        event.addAuthenticationToken("token-1");
        event.addSessionData(Map.of("cart", "c-9"));
        event.setProducer("shop");

        // fromJson reads an object holding an events array and returns a list, hence the wrapping
        // and get(0).
        EventData read = EventData.fromJson("{\"events\":[" + event.toJson() + "]}").get(0);

        assertEquals(event, read);
        // The timestamp set when the event was built must survive the round trip too.
        assertEquals(event.getTimestamp(), read.getTimestamp());
        assertEquals("orders/created", read.getTopic());
        assertEquals(Map.of("orderId", "o-1"), read.getData());
        assertEquals("shop", read.getProducer());
        assertEquals(Map.of("X-Channel", "web"), read.getAdditionalMetadata("headers"));
        assertEquals("token-1", read.getAuthenticationToken());
        assertEquals(Map.of("cart", "c-9"), read.getSessionData());
    }

    @Test
    void integrationServiceEventInvokesOperationThroughHandedInServicesManager() {
        RecordingServicesManager servicesManager = new RecordingServicesManager();
        ServicesManagerHelper.setServicesManagerSupplier(servicesManager);
        // Here the data is a JSON string rather than a map.
        EventData event = new EventData("orders/created", "{\"orderId\":\"o-1\",\"count\":2}");
        event.addAdditionalMetadata("headers", Map.of("X-Channel", "web"));

        new IntegrationServiceEvent("OrderService", "notify", "1.0").onEvent(event);

        assertEquals("OperationData[ServiceId=OrderService, Version=1.0, ObjectId=null, OperationId=notify]",
                servicesManager.operationData.toString());
        // The integer 2 in the JSON is expected back as the Double 2.0, so inputs hold parsed
        // values, not the raw string.
        assertEquals(Map.of("orderId", "o-1", "count", 2.0), servicesManager.inputs);
        // The map stored under the headers metadata key becomes the request headers.
        assertEquals(Map.of("X-Channel", "web"), servicesManager.headers);
        // The event passes no attributes.
        assertNull(servicesManager.attributes);
        // Exactly one operation call per event.
        assertEquals(1, servicesManager.invocations);
    }

    /**
     * Stands in for the runtime: supplies itself as the services manager and records the request.
     */
    private static class RecordingServicesManager implements ServicesManager, MWSupplier, ServiceRequestBuilder, ServiceRequest {
        /**
         * The fields record what the event hands to the builder, for the assertions to read.
         */
        private OperationData operationData;
        private Map<String, Object> inputs;
        private Map<String, Object> headers;
        private Map<String, Object> attributes;
        private int invocations;

        /**
         * Both lookups return the recorder itself, so whichever one the event uses, its calls land
         * here.
         */
        @Override public ServicesManager getServicesManager() { return this; }
        @Override public ServicesManager getServicesManager(HttpServletRequest httpRequest) { return this; }
        /**
         * A real builder, so the OperationData text checked above comes from production code.
         */
        @Override public OperationDataBuilder getOperationDataBuilder() { return new OperationDataBuilder(); }
        /**
         * Records the operation and returns the recorder, so the builder chain and build() end on
         * this object.
         */
        @Override public ServiceRequestBuilder getRequestBuilder(OperationData operation) {
            this.operationData = operation;
            return this;
        }
        @Override public ServiceRequestBuilder withInputs(Map<String, Object> map) { inputs = map; return this; }
        @Override public ServiceRequestBuilder withHeaders(Map<String, Object> map) { headers = map; return this; }
        @Override public ServiceRequestBuilder withAttributes(Map<String, Object> map) { attributes = map; return this; }
        @Override public ServiceRequest build() { return this; }
        /**
         * Counts calls; an empty Result is enough because the test checks only the request.
         */
        @Override public Result invokeServiceAndGetResult() { invocations++; return new Result(); }

        /**
         * The remaining methods return null or do nothing, and no assertion depends on them.
         */
        @Override public OperationData getOperationData() { return null; }
        @Override public void updateOperation(String jsonData) { }
        @Override public ConfigurableParametersHelper getConfigurableParametersHelper() { return null; }
        @Override public KonyCustomMetrics getKonyCustomMetrics() { return null; }
        @Override public DeviceRequestData getDeviceRequestData() { return null; }
        @Override public ResultCache getResultCache() { return null; }
        @Override public EventNotifier getEventNotifier() { return null; }
        @Override public IdentityHandler getIdentityHandler() { return null; }
        @Override public EventManager getEventManager() { return null; }
    }
}
