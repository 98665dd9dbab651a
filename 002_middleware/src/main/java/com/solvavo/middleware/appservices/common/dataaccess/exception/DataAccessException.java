package com.solvavo.middleware.appservices.common.dataaccess.exception;

/**
 * Object-service data or metadata could not be read.
 */
public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataAccessException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
