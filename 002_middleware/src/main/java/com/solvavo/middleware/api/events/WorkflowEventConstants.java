package com.solvavo.middleware.api.events;

/**
 * Shared key names for workflow events; it holds constants only and cannot be instantiated.
 */
public final class WorkflowEventConstants {
    public static final String CLIENT_UUID = "clientUUID";
    public static final String TOKEN_ID = "tokenId";
    public static final String RAISE_EVENT_WITH_SERVICE_INVOCATION = "RAISE_EVENT_WITH_SERVICE_INVOCATION";

    private WorkflowEventConstants() {
        /* Utility class. */
    }
}
