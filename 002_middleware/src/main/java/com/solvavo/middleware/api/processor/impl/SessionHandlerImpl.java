/*
 * Wraps an HttpSession so custom code can set and read session attributes. Each call goes straight
 * to the session, and each set is logged at debug level with its key and value.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.SessionHandler;

import javax.servlet.http.HttpSession;

public class SessionHandlerImpl implements SessionHandler {

    private static final Logger LOGGER = Logger.getLogger(SessionHandlerImpl.class);

    private final HttpSession session;

    public SessionHandlerImpl(HttpSession session) {
        this.session = session;
    }

    @Override
    public void setAttribute(String name, Object value) {
        LOGGER.D().debugLog(Logger.T, "Adding the key [{}] with value [{}] to session.", name, value);
        // Stored directly in the servlet session, so later requests in the same session can read
        // it.
        this.session.setAttribute(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return this.session.getAttribute(name);
    }
}
