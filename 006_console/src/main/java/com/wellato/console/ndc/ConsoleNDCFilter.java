/*
 * Wraps each console request so that a request with no declared character encoding is read as
 * UTF-8, and the diagnostic context is filled from the request while the rest of the chain runs.
 */
package com.wellato.console.ndc;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.solvavo.middleware.common.AbstractFilter;

import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Class ConsoleNDCFilter.
 */
public class ConsoleNDCFilter extends AbstractFilter {
    /**
     * Defaults the request encoding to UTF-8 and keeps the diagnostic context populated for the request.
     */
    @Override
    public void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws Exception {
        // The encoding has to be set before anything downstream reads parameters or the body, or
        // the container's default is used instead.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding(StandardCharsets.UTF_8.name());
        }
        try {
            DiagnosticContext.addFromRequest(request);
            chain.doFilter(request, response);
        } finally {
            DiagnosticContext.remove();
        }
    }
}
