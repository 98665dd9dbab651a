package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the common part of the middleware engine's service requests (not in this
 * repository): parameters, headers and attributes kept in maps.
 */
abstract class AbstractDataControllerRequest implements DataControllerRequest {

    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, Object> headers = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();

    @Override
    public String getHeader(final String name) {
        final Object value = headers.get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public Map<String, Object> getHeaderMap() {
        return headers;
    }

    @Override
    public Map<String, String> getParameterMap() {
        return parameters;
    }

    @Override
    public void addRequestParam_(final String name, final String value) {
        parameters.put(name, value);
    }

    @Override
    public Object getAttribute(final String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(final String name, final Object value) {
        attributes.put(name, value);
    }
}
