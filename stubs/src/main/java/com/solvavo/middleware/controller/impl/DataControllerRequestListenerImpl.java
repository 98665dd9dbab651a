package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerRequestListener;

import java.util.function.BiConsumer;

/**
 * Stands in for the middleware engine's request listener (not in this repository): hands each
 * session write to the given consumer.
 */
public class DataControllerRequestListenerImpl implements DataControllerRequestListener {

    private final BiConsumer<String, Object> sessionListener;

    public DataControllerRequestListenerImpl(final BiConsumer<String, Object> sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void onSessionAttribute(final String name, final Object value) {
        sessionListener.accept(name, value);
    }
}
