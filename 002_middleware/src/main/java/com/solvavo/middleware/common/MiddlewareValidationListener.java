package com.solvavo.middleware.common;

/**
 * Whether the server runs in the cloud; set at startup from the environment.
 */
public final class MiddlewareValidationListener {

    private static volatile boolean cloudSupport;

    private MiddlewareValidationListener() {
    }

    public static boolean isCloudSupport() {
        return cloudSupport;
    }

    public static void setCloudSupport(final boolean isCloud) {
        cloudSupport = isCloud;
    }
}
