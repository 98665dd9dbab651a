package com.solvavo.middleware.controller;

/**
 * Stands in for the middleware engine's request listener (not in this repository): told of each
 * value a service run writes to the session of its request.
 */
public interface DataControllerRequestListener {

    void onSessionAttribute(String name, Object value);
}
