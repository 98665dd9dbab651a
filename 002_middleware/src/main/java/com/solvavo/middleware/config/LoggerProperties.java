package com.solvavo.middleware.config;

/**
 * Logging settings.
 * Each name is the property's key in the server_configuration table.
 */
public final class LoggerProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final LoggerProperties<String> SERVER_LOG_LEVEL = new LoggerProperties<>(
            "KONY_SERVER_LOG_LEVEL", String.class, "ERROR");

    public static final LoggerProperties<String> TIMER_LOG_LEVEL = new LoggerProperties<>(
            "KONY_SERVER_TIMER_LOG_LEVEL", String.class, "ERROR");

    /**
     * Whether request and response payloads of devices are logged.
     */
    public static final LoggerProperties<String> LOG_DEVICE_PAYLOAD = new LoggerProperties<>(
            "KONY_SERVER_LOG_DEVICE_PAYLOAD", String.class, "false");

    /**
     * Whether request and response payloads of back-end data sources are logged.
     */
    public static final LoggerProperties<String> LOG_DATASOURCE_PAYLOAD = new LoggerProperties<>(
            "KONY_SERVER_LOG_DATASOURCE_PAYLOAD", String.class, "false");

    /**
     * Whether a client may raise the log level of its own requests.
     */
    public static final LoggerProperties<String> CLIENT_LOG_LEVEL_OVERRIDE = new LoggerProperties<>(
            "KONY_SERVER_CLIENT_LOG_LEVEL_OVERRIDE", String.class, "false");

    /**
     * The folder log files are written to.
     */
    public static final LoggerProperties<String> SERVER_LOG_LOCATION = new LoggerProperties<>(
            "KONY_SERVER_LOG_LOCATION", String.class, System.getProperty("java.io.tmpdir"));

    private LoggerProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
