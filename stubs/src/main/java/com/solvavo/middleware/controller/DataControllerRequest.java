package com.solvavo.middleware.controller;

import java.util.Map;

/**
 * Stands in for the middleware engine's service request (not in this repository): the request
 * parameters, headers and attributes a service runs with.
 */
public interface DataControllerRequest {

    String getHeader(String name);

    /**
     * @return the headers, changeable
     */
    Map<String, Object> getHeaderMap();

    /**
     * @return the request parameters, by name
     */
    Map<String, String> getParameterMap();

    void addRequestParam_(String name, String value);

    Object getAttribute(String name);

    void setAttribute(String name, Object value);
}
