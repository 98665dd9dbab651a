package com.solvavo.middleware.common;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the HTTP filters: {@link #doFilterCore} gets the HTTP request and response, and an
 * exception it throws goes to the first handler added for its type. An exception no handler takes
 * reaches the container, wrapped in a {@link ServletException} when it is neither an
 * {@link IOException}, a {@link ServletException} nor unchecked.
 */
public abstract class AbstractFilter implements Filter {

    /**
     * Answers a request whose filtering failed with an exception of type E.
     */
    @FunctionalInterface
    public interface ExceptionHandler<E extends Throwable> {
        void handle(HttpServletRequest request, HttpServletResponse response, E exception) throws IOException;
    }

    private final Map<Class<? extends Throwable>, ExceptionHandler<? extends Throwable>> exceptionHandlers = new LinkedHashMap<>();

    private FilterConfig filterConfig;

    @Override
    public void init(final FilterConfig config) throws ServletException {
        this.filterConfig = config;
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
            chain.doFilter(request, response);
            return;
        }
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        try {
            doFilterCore(httpRequest, httpResponse, chain);
        } catch (Exception e) {
            handleException(httpRequest, httpResponse, e);
        }
    }

    protected abstract void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws Exception;

    /**
     * Lets the handler answer the request when {@link #doFilterCore} throws an exception of the
     * given type (or a subtype).
     */
    protected <E extends Throwable> void addExceptionHandler(final Class<E> type, final ExceptionHandler<E> handler) {
        exceptionHandlers.put(type, handler);
    }

    protected ServletContext getServletContext() {
        return filterConfig.getServletContext();
    }

    @Override
    public void destroy() {
        exceptionHandlers.clear();
    }

    @SuppressWarnings("unchecked")
    private void handleException(final HttpServletRequest request, final HttpServletResponse response,
            final Exception exception) throws IOException, ServletException {
        for (Map.Entry<Class<? extends Throwable>, ExceptionHandler<? extends Throwable>> entry : exceptionHandlers
                .entrySet()) {
            if (entry.getKey().isInstance(exception)) {
                ((ExceptionHandler<Throwable>) entry.getValue()).handle(request, response, exception);
                return;
            }
        }
        if (exception instanceof IOException) {
            throw (IOException) exception;
        }
        if (exception instanceof ServletException) {
            throw (ServletException) exception;
        }
        if (exception instanceof RuntimeException) {
            throw (RuntimeException) exception;
        }
        throw new ServletException(exception);
    }
}
