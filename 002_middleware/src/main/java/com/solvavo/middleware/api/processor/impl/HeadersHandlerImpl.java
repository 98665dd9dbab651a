/*
 * Exposes a request's Headers object through the HeadersHandler interface. Each read, add and
 * remove goes straight to that object, and each added header is logged at debug level.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.HeadersHandler;

import java.util.Set;

public class HeadersHandlerImpl implements HeadersHandler {

    private static final Logger LOGGER = Logger.getLogger(HeadersHandlerImpl.class);

    /**
     * Every call reads or changes this one instance, so changes are seen by any other holder of
     * it.
     */
    private final Headers requestHeaders;

    public HeadersHandlerImpl(Headers requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public void addHeader(String name, String value) {
        LOGGER.D().debugLog(Logger.T, "Adding a custom header with name [{}] and value [{}]", name, value);
        requestHeaders.addHeader(name, value);
    }

    @Override
    public String getHeader(String name) {
        return requestHeaders.getHeader(name);
    }

    @Override
    public Set<String> getHeaderNames() {
        return requestHeaders.getHeaderKeys();
    }

    @Override
    public String removeHeader(String name) {
        return requestHeaders.remove(name);
    }
}
