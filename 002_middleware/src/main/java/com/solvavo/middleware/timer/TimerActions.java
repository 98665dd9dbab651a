package com.solvavo.middleware.timer;

/**
 * What a notification to the runtime nodes asks their timers to do.
 */
public enum TimerActions {
    HEALTH_CHECK,
    SERVICES_PUBLISH,
    SERVICES_DELETE,
    ASSET_UPDATE,
    ASSET_DELETE,
    SSL_CERTS_CREATE,
    SSL_CERTS_DELETE
}
