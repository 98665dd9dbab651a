package com.solvavo.middleware.common;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the timer that publishes to and checks the server nodes; times are in seconds.
 * Each name is the property's key in the server_configuration table.
 */
public final class TimerProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * Nodes are told of changes through notifications instead of polling.
     */
    public static final TimerProperties<Boolean> IS_TIMER_NOTIFICATION_MODE = new TimerProperties<>(
            "KONY_SERVER_IS_TIMER_NOTIFICATION_MODE", Boolean.class, false);

    /**
     * How long a publish may stay in progress while apps load in notification mode.
     */
    public static final TimerProperties<Long> MAX_TIMEOUT_WITH_NOTIFICATION_MODE = new TimerProperties<>(
            "KONY_SERVER_MAX_TIMEOUT_WITH_NOTIFICATION_MODE", Long.class, 1200L);

    /**
     * How long any other publish may stay in progress.
     */
    public static final TimerProperties<Long> MAX_TIMEOUT_WITHOUT_NOTIFICATION_MODE = new TimerProperties<>(
            "KONY_SERVER_MAX_TIMEOUT_WITHOUT_NOTIFICATION_MODE", Long.class, 600L);

    /**
     * How long to wait for the nodes to load a publish.
     */
    public static final TimerProperties<Long> NODES_LOAD_MAX_TIMEOUT = new TimerProperties<>(
            "KONY_SERVER_NODES_LOAD_MAX_TIMEOUT", Long.class, 1200L);

    /**
     * The pause between two checks of the node status.
     */
    public static final TimerProperties<Long> NODE_STATUS_CHECK_WAIT_TIME = new TimerProperties<>(
            "KONY_SERVER_NODE_STATUS_CHECK_WAIT_TIME", Long.class, 10L);

    /**
     * How many times to check whether the nodes answered a health check.
     */
    public static final TimerProperties<Long> HEALTH_CHECK_WAIT_RETRY_COUNT = new TimerProperties<>(
            "KONY_SERVER_HEALTH_CHECK_WAIT_RETRY_COUNT", Long.class, 3L);

    /**
     * Seconds between two runs of a server timer.
     */
    public static final TimerProperties<Long> TIMER_INTERVAL = new TimerProperties<>(
            "KONY_SERVER_TIMER_INTERVAL", Long.class, 60L);

    private TimerProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
