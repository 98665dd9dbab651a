package com.solvavo.middleware.common;

import javax.servlet.http.HttpServletResponse;

/**
 * Wraps a plain response; the cache id goes to the client as a cookie.
 */
public class CookieServletResponseWrapper extends AbstractResponseWrapper {

    public CookieServletResponseWrapper(final HttpServletResponse response) {
        super(response);
    }
}
