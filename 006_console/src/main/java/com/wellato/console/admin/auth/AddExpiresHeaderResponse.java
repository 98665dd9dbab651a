package com.wellato.console.admin.auth;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Lets clients cache a static resource: the response it wraps gets a Cache-Control max-age and an
 * Expires header one week ahead before anything is written.
 */
public class AddExpiresHeaderResponse extends HttpServletResponseWrapper {

    private static final long CACHE_SECONDS = 7L * 24 * 60 * 60;

    public AddExpiresHeaderResponse(HttpServletResponse response) {
        super(response);
        response.setHeader("Cache-Control", "max-age=" + CACHE_SECONDS);
        response.setDateHeader("Expires", System.currentTimeMillis() + CACHE_SECONDS * 1000);
    }
}
