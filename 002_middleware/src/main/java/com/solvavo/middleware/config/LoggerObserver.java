package com.solvavo.middleware.config;

import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Sets the root log level to the configured server log level each time the configuration is read.
 */
public class LoggerObserver implements DBConfigSubject.DBConfigObserver {

    @Override
    public void onConfigReload(final Set<String> changedProperties) {
        Configurator.setRootLevel(Level.toLevel(LoggerProperties.SERVER_LOG_LEVEL.getFromConfig(), Level.ERROR));
    }
}
