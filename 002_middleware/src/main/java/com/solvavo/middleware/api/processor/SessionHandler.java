package com.solvavo.middleware.api.processor;

/**
 * Reads and sets attributes of the request's session.
 */
public interface SessionHandler {

    void setAttribute(String name, Object value);

    Object getAttribute(String name);
}
