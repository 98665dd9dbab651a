package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerRequestListener;

import java.util.Map;

/**
 * Stands in for the middleware engine's request built from form data (not in this repository):
 * the form fields are its parameters, the given headers its headers; it keeps the client's
 * address, the query string and the listener told of session writes, which the stand-in's
 * connector has no use for.
 */
public class DataControllerRequestImpl extends AbstractDataControllerRequest {

    private final String remoteAddress;
    private final DataControllerRequestListener listener;
    private final String queryString;

    public DataControllerRequestImpl(final Map<String, Object> formData, final Map<String, String> headers,
            final String remoteAddress, final DataControllerRequestListener listener, final String queryString) {
        if (formData != null) {
            formData.forEach((name, value) -> addRequestParam_(name, value == null ? null : value.toString()));
        }
        if (headers != null) {
            getHeaderMap().putAll(headers);
        }
        this.remoteAddress = remoteAddress;
        this.listener = listener;
        this.queryString = queryString;
    }
}
