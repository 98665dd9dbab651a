package com.wellato.api.common;

/**
 * How a client signs in to an app's identity service to get a claims token: with the app's key
 * and secret alone, or with the user id and password of one of the app's identity providers as
 * well.
 */
public enum LoginTypes {
    ANONYMOUS,
    PROVIDER
}
