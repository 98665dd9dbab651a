package com.solvavo.middleware.common;

/**
 * A holder class for any constants of {@link Filter}'s order. An order of one {@link Filter}
 * is relative to order of another {@link Filter}. This class defines the order for middleware
 * {@link Filter}s.
 */
public final class FilterOrder {

    private FilterOrder() {
        // class cannot be instantiated
    }

    /**
     * Only the relative values matter. Every value here is distinct, and the gaps (for example 50
     * to 60) let a new order sit between two neighbours without renumbering the existing ones.
     */
    public static final int DIAGNOSTIC_CONTEXT_FILTER_ORDER                        = 2;
    public static final int METRICS_FILTER_ORDER                                   = 3;
    public static final int MW_TENANT_FILTER_ORDER                                 = 6;
    public static final int ADD_ADDITIONAL_RESPONSE_HEADER_FILTER_ORDER            = 10;
    public static final int MIDDLEWARE_AUTHENTICATION_FILTER_ORDER                 = 20;
    public static final int FRONTEND_RESOLUTION_FILTER_ORDER                       = 25;
    public static final int MW_VALIDATION_AND_AUTHENTICATION_FILTER_ORDER          = 30;
    public static final int SESSION_FILTER_ORDER                                   = 35;
    public static final int CUSTOM_PROCESSOR_FILTER_ORDER                          = 40;
    public static final int PAYLOAD_PARSING_FILTER_ORDER                           = 45;
    public static final int WORKFLOW_FILTER_ORDER                                  = 50;
    public static final int EVENTS_AUTO_FILTER_ORDER                               = 60;
    public static final int RECORDING_FILTER_ORDER                                 = 70;
    public static final int MIDDLEWARE_MEMCACHE_DC_FILTER_ORDER                    = 100;
    public static final int APP_SERVICES_FILTER_ORDER                              = 200;
    /**
     * This value sits directly after APP_SERVICES_FILTER_ORDER (200), so nothing can go between
     * the two without renumbering one of them.
     */
    public static final int AUDIT_LOG_FILTER_ORDER                                 = 201;
    public static final int CMS_REQUEST_VALIDATION_FILTER_ORDER                   = 210;
}
