package com.solvavo.middleware.api;

import java.util.Map;

/**
 * Builds a request to the operation given to ServicesManager.getRequestBuilder; the runtime
 * implements it.
 */
public interface ServiceRequestBuilder {

    ServiceRequestBuilder withInputs(Map<String, Object> inputs);

    ServiceRequestBuilder withHeaders(Map<String, Object> headers);

    ServiceRequestBuilder withAttributes(Map<String, Object> attributes);

    ServiceRequest build();
}
