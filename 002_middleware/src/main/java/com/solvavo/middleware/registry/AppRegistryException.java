package com.solvavo.middleware.registry;

/**
 * Raised when the app registry cannot resolve an operation.
 */
public class AppRegistryException extends Exception {

    private static final long serialVersionUID = 1L;
}
