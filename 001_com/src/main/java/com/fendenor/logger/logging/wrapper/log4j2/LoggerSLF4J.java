package com.fendenor.logger.logging.wrapper.log4j2;

/**
 * Made when the log4j2 delegates are installed, so that SLF4J binds to log4j2 at the same time
 * and libraries that log through SLF4J write to the same configuration.
 */
public class LoggerSLF4J {

    public LoggerSLF4J() {
        org.slf4j.LoggerFactory.getILoggerFactory();
    }
}
