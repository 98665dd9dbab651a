package com.wellato.adapter.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The context of a data adapter's calls on one connection: what the adapter keeps between them,
 * by name.
 */
public class Context {

    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    /**
     * @return the value, or null
     */
    public Object getAttribute(final String name) {
        return attributes.get(name);
    }

    public void setAttribute(final String name, final Object value) {
        attributes.put(name, value);
    }

    /**
     * @return the value removed, or null
     */
    public Object removeAttribute(final String name) {
        return attributes.remove(name);
    }
}
