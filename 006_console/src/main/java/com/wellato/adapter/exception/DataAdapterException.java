package com.wellato.adapter.exception;

/**
 * A data adapter could not do what it was asked: connect, sign in, explore or read metadata.
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataAdapterException(final String message) {
        super(message);
    }

    public DataAdapterException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
