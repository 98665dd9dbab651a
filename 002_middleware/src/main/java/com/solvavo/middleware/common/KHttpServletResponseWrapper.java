package com.solvavo.middleware.common;

import javax.servlet.http.HttpServletResponse;

/**
 * The response as the middleware runtime's filters wrap it; a response already wrapped so is not
 * wrapped again.
 */
public class KHttpServletResponseWrapper extends AbstractResponseWrapper {

    public KHttpServletResponseWrapper(final HttpServletResponse response) {
        super(response);
    }
}
