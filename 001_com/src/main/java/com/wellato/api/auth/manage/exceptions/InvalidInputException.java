package com.wellato.api.auth.manage.exceptions;

/**
 * Input that cannot be used, e.g. a key algorithm the JVM does not know.
 */
public class InvalidInputException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidInputException(String message) {
        super(message);
    }
}
