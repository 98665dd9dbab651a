package com.solvavo.middleware.api;

/**
 * Who may call an operation of a published service (a service's "security" attribute, such as
 * authorized_app_user, anonymous_app_user, public or private).
 */
public final class OperationSecurityLevel {

    private static final String PRIVATE = "private";

    private OperationSecurityLevel() {
    }

    /**
     * @return whether the security level is private: the operation is called by other services
     *         only, never by clients
     */
    public static boolean isPrivate(final String securityLevel) {
        return PRIVATE.equalsIgnoreCase(securityLevel);
    }
}
