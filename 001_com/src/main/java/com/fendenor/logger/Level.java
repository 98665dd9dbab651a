package com.fendenor.logger;

/**
 * Log levels of the dimension loggers, from the finest to the most severe.
 */
public enum Level {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
