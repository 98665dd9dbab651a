package com.solvavo.middleware.tenant;

/**
 * A tenant could not be found or loaded.
 */
public class TenantException extends Exception {

    private static final long serialVersionUID = 1L;

    public TenantException(final String message) {
        super(message);
    }

    public TenantException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
