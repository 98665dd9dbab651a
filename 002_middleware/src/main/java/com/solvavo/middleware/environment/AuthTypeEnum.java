package com.solvavo.middleware.environment;

/**
 * How console users sign in.
 */
public enum AuthTypeEnum {
    /** Through the Accounts server of the registered environment (OAuth 1.0a). */
    OAUTH,
    /** With a user and password of the console's own user table. */
    FORM
}
