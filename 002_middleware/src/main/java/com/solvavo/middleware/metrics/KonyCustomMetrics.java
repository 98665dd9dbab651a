package com.solvavo.middleware.metrics;

/**
 * Custom metrics of a request, as ServicesManager hands them to custom code.
 */
public interface KonyCustomMetrics {
}
