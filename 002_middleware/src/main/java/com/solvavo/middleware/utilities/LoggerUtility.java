package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Loads a log4j2 configuration file into the running logging.
 */
public final class LoggerUtility {

    private static final Logger LOGGER = Logger.getLogger(LoggerUtility.class);

    private LoggerUtility() {
    }

    /**
     * Configures log4j2 from the file. A missing file leaves the logging as it is.
     *
     * @param configFilePath the log4j2 configuration file
     * @param reconfigure true to replace the configuration the logging runs with; false to use the
     *        file only if the logging has not been configured yet
     */
    public static void loadLog4jProperties(final String configFilePath, final boolean reconfigure) {
        final File configFile = new File(configFilePath);
        if (!configFile.isFile()) {
            LOGGER.W().warnLog(Logger.T, "Log4j2 configuration {} not found; logging left as it is", configFilePath);
            return;
        }
        if (reconfigure) {
            final LoggerContext context = (LoggerContext) LogManager.getContext(false);
            context.setConfigLocation(configFile.toURI());
        } else {
            Configurator.initialize(null, configFile.getAbsolutePath());
        }
        LOGGER.I().infoLog(Logger.T, "Log4j2 configured from {}", configFilePath);
    }
}
