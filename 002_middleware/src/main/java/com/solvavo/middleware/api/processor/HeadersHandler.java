package com.solvavo.middleware.api.processor;

import java.util.Set;

/**
 * Reads and changes the headers of a request.
 */
public interface HeadersHandler {

    void addHeader(String name, String value);

    String getHeader(String name);

    Set<String> getHeaderNames();

    /**
     * @return the removed value, or null when there was none
     */
    String removeHeader(String name);
}
