package com.solvavo.middleware.cache;

import com.wellato.mobilefabric.cache.director.CacheDirector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The distributed cache of a web application. This server is a single node: its sessions stay in
 * the container and are not distributed through a cache.
 */
public final class CacheUtils {

    /** The servlet-context and request attribute holding the cache director. */
    public static final String CACHE_DIRECTOR_ATTRIBUTE = "cacheDirector";

    private CacheUtils() {
    }

    public static boolean isSesionDistributed() {
        return false;
    }

    /**
     * @return the cache director put on the request, or null
     */
    public static CacheDirector getCacheDirector(final HttpServletRequest request) {
        return (CacheDirector) request.getAttribute(CACHE_DIRECTOR_ATTRIBUTE);
    }

    /**
     * Puts the web application's cache director, if it has one, on the request.
     */
    public static void addCacheDirectorToRequest(final HttpServletRequest request, final ServletContext servletContext) {
        request.setAttribute(CACHE_DIRECTOR_ATTRIBUTE, servletContext.getAttribute(CACHE_DIRECTOR_ATTRIBUTE));
    }
}
