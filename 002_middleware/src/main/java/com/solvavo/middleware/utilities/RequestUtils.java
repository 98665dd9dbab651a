package com.solvavo.middleware.utilities;

import com.solvavo.middleware.controller.DataControllerRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads and sets values carried by a request.
 */
public final class RequestUtils {

    /** The header a client sends its request id in. */
    private static final String REQUEST_ID_HEADER = "X-Kony-RequestId";

    private RequestUtils() {
    }

    /**
     * @return the request id header, or null if the client sent none
     */
    public static String getRequestId(final HttpServletRequest request) {
        return request.getHeader(REQUEST_ID_HEADER);
    }

    public static Object getAttribute(final HttpServletRequest request, final String name) {
        return request.getAttribute(name);
    }

    public static void setAttribute(final DataControllerRequest request, final String name, final Object value) {
        request.setAttribute(name, value);
    }
}
