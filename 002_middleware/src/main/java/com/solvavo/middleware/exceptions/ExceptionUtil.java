package com.solvavo.middleware.exceptions;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import com.google.gson.JsonObject;

/**
 * Error answers to HTTP requests.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Answers 404 with the exception's opstatus and message as JSON, for example
     * {"opstatus":13011,"errmsg":"Tenant t1 does not exist.","httpStatusCode":404}.
     */
    public static void prepareNotFoundResponse(final HttpServletResponse response, final MiddlewareException exception)
            throws IOException {
        final JsonObject body = new JsonObject();
        body.addProperty("opstatus", exception.getOpstatusCode());
        body.addProperty("errmsg", exception.getMessage());
        body.addProperty("httpStatusCode", HttpServletResponse.SC_NOT_FOUND);
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(body.toString());
    }
}
