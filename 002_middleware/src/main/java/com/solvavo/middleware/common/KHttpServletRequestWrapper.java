package com.solvavo.middleware.common;

import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * The request as the middleware runtime's filters wrap it; a request already wrapped so is not
 * wrapped again.
 */
public class KHttpServletRequestWrapper extends AbstractRequestWrapper {

    public KHttpServletRequestWrapper(final HttpServletRequest request) {
        super(request);
    }
}
