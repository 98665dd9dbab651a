package com.solvavo.middleware.objservices.metadata;

/**
 * The application config params ("app-config") of an object service that its clients' metadata
 * carries.
 */
public enum ObjectServiceConfig {
    offline
}
