package com.wellato.console.tools.cmdline;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Sets the level of the log4j2 root logger, which the tool's commons-logging calls reach. The tool
 * talks to the user through ConsoleLogger, so its log is off unless --debug asks for it.
 */
public final class LogLevelHelper {

    private LogLevelHelper() {
    }

    public static void turnOffLogger() {
        setRootLevel(Level.OFF);
    }

    public static void setLevelToDebug() {
        setRootLevel(Level.DEBUG);
    }

    // The logger context of the tool's class loader, the one its commons-logging loggers live in.
    private static void setRootLevel(Level level) {
        LoggerContext context = (LoggerContext) LogManager.getContext(LogLevelHelper.class.getClassLoader(), false);
        context.getConfiguration().getRootLogger().setLevel(level);
        context.updateLoggers();
    }
}
