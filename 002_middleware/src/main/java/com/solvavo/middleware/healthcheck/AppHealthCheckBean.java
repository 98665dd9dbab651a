package com.solvavo.middleware.healthcheck;

/**
 * The health of one part of the server, as the health check page lists it.
 */
public class AppHealthCheckBean {

    private final String name;
    private final boolean healthy;
    private final String message;

    public AppHealthCheckBean(final String name, final boolean healthy, final String message) {
        this.name = name;
        this.healthy = healthy;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public boolean isHealthy() {
        return healthy;
    }

    public String getMessage() {
        return message;
    }
}
