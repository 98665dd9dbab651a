package com.solvavo.middleware.controller;

import java.util.Map;

/**
 * Stands in for the middleware engine's service response (not in this repository): the HTTP
 * status and headers of the back end's answer and what the connector left for the caller.
 */
public interface DataControllerResponse {

    int getStatusCode();

    void setStatusCode(int statusCode);

    /**
     * @return the back end's response headers, changeable
     */
    Map<String, String> getHeaders();

    /**
     * @return the back end's response body
     */
    String getResponse();

    void setResponse(String response);

    Object getAttribute(String name);

    void setAttribute(String name, Object value);
}
