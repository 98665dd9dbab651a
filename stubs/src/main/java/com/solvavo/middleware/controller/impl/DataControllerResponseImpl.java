package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the middleware engine's service response (not in this repository): status code,
 * headers, body and attributes kept in fields.
 */
public class DataControllerResponseImpl implements DataControllerResponse {

    private int statusCode;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private String response;

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public void setResponse(final String response) {
        this.response = response;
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
