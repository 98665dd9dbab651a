package com.fendenor.logger.logging.facade;

import java.io.File;

/**
 * A logging backend's source of facade loggers.
 */
public abstract class AbstractLoggerFactory {

    public abstract Logger getLogger(final String loggerName);

    /**
     * A logger configured by the given file instead of the default configuration.
     */
    public abstract Logger getLogger(final String name, final File configFile);
}
