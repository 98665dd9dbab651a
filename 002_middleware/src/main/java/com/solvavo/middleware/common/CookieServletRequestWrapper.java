package com.solvavo.middleware.common;

import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps a plain request; the client sends the cache id as a cookie.
 */
public class CookieServletRequestWrapper extends AbstractRequestWrapper {

    public CookieServletRequestWrapper(final HttpServletRequest request) {
        super(request);
    }
}
