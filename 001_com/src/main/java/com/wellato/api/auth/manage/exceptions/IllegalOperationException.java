package com.wellato.api.auth.manage.exceptions;

/**
 * An operation that is not allowed on the object it is called on.
 */
public class IllegalOperationException extends Exception {

    private static final long serialVersionUID = 1L;
}
