/*
 * Defines typed configuration keys, each with a default, for the server's default jobs. The
 * private constructor means these constants are the only instances, and callers read the values
 * with getFromConfig. The String values are Quartz cron expressions; the Integer values set the
 * health check's fixed interval and start delay.
 */
package com.wellato.console.job;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Responsible for maintaining and accessing all server default job behavior
 * related information via the properties defined in the configuration file.
 *
 */
public final class ServerDefaultJobProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final ServerDefaultJobProperties<String> SERVER_CLEANUP_JOB_FREQUENCY = new ServerDefaultJobProperties<String>(
            "KONY_SERVER_CLEANUP_JOB_FREQUENCY", String.class, "0 0 0 1/1 * ? *");

    /**
     * Measured in seconds, while the start delay below is in minutes. With both defaults, the
     * first health check runs about 3 minutes after scheduling and then every 120 seconds.
     */
    public static final ServerDefaultJobProperties<Integer> NODE_HEALTHCHECK_JOB_FREQUENCY_SECS = new ServerDefaultJobProperties<Integer>(
            "KONY_SERVER_NODE_HEALTHCHECK_JOB_FREQUENCY_SECONDS", Integer.class, 120);

    public static final ServerDefaultJobProperties<Integer> NODE_HEALTHCHECK_JOB_START_IN_MINUTES = new ServerDefaultJobProperties<Integer>(
            "KONY_SERVER_NODE_HEALTHCHECK_JOB_START_IN_MINUTES", Integer.class, 3);

    public static final ServerDefaultJobProperties<String> LOG_LEVEL_RESET_JOB_FREQUENCY = new ServerDefaultJobProperties<String>(
            "KONY_SERVER_LOG_LEVEL_RESET_JOB_FREQUENCY", String.class, "0 0/1 * * * ?");

    public static final ServerDefaultJobProperties<String> STORAGE_SPACE_CALCULATE_JOB_FREQUENCY = new ServerDefaultJobProperties<String>(
            "KONY_SERVER_STORAGE_SPACE_CALCULATE_JOB_FREQUENCY", String.class, "0 0 0/1 ? * * *");

    public static final ServerDefaultJobProperties<String> WORKFLOW_EVENTS_CLEANUP_JOB_FREQUENCY = new ServerDefaultJobProperties<String>(
            "KONY_SERVER_WORKFLOW_EVENTS_CLEANUP_JOB_FREQUENCY", String.class, "0 0 0 ? * * *");

    /**
     * Passes the key, the value type and the default to ConfigProperty, which resolves the
     * configured value.
     */
    private ServerDefaultJobProperties(final String key, final Class<T> type, final T defaultValue) {
        super(key, type, defaultValue);
    }
}
