package com.solvavo.middleware.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * A response that knows its request and hands the client the cache id of its session data.
 */
public abstract class AbstractResponseWrapper extends HttpServletResponseWrapper {

    private HttpServletRequest request;

    protected AbstractResponseWrapper(final HttpServletResponse response) {
        super(response);
    }

    public void setRequest(final HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Adds an HTTP-only cookie with the cache id for the request's context path, secure when the
     * request came over HTTPS.
     */
    public void addCacheIdCookie(final HttpServletRequest forRequest, final String name, final String cacheId) {
        final Cookie cookie = new Cookie(name, cacheId);
        cookie.setPath(StringUtils.defaultIfEmpty(forRequest.getContextPath(), "/"));
        cookie.setHttpOnly(true);
        cookie.setSecure(forRequest.isSecure());
        addCookie(cookie);
    }
}
