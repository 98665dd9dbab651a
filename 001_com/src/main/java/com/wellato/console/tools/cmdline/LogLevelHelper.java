package com.wellato.console.tools.cmdline;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Sets the level of the log4j2 root logger, which the tool's commons-logging calls reach. The tool
 * talks to the user through ConsoleLogger, so its log is off unless --debug asks for it.
 */
public final class LogLevelHelper {

    private LogLevelHelper() {
    }

    public static void turnOffLogger() {
        Configurator.setRootLevel(Level.OFF);
    }

    public static void setLevelToDebug() {
        Configurator.setRootLevel(Level.DEBUG);
    }
}
