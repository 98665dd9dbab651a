package com.solvavo.middleware.api.processor.impl;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Request headers by name; names are matched ignoring case, as in HTTP.
 */
public class Headers {

    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Replaces any value the header had.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Set<String> getHeaderKeys() {
        return headers.keySet();
    }

    public String remove(String name) {
        return headers.remove(name);
    }
}
