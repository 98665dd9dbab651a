package com.solvavo.middleware.core.request;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * A request that knows its response, so session data kept in a cache can be tied to a client by a
 * cache id the client sends back.
 */
public abstract class AbstractRequestWrapper extends HttpServletRequestWrapper {

    private HttpServletResponse response;

    protected AbstractRequestWrapper(final HttpServletRequest request) {
        super(request);
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(final HttpServletResponse response) {
        this.response = response;
    }

    /**
     * @param name the name of the cookie holding the cache id
     * @return the value of the client's cookie of that name, or null
     */
    public String getCacheIdFromClient(final String name) {
        final Cookie[] cookies = getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
