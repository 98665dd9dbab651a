/*
 * Gates each logging call on a log4j logger named after the calling class and, when that level is
 * enabled, hands out an audit, alert, diagnostic or event logger from the wrapped library, bound
 * to the shared module name and this instance's sub-module name. The static qualifiedModuleName is
 * read on every call, so instances made before initWithLog4J still use the name it sets. The
 * static createLogger methods edit a log4j Configuration so that each named logger is paired with
 * one dimension-prefixed logger chosen by its level.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.audit.Audit;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.logger.event.Event;
import com.fendenor.logger.logging.facade.LoggerFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Wraps the com.fendenor.logger dimensions. Each level method returns a real logger only when the
 * log4j logger for this sub-module enables that level. Otherwise it returns a dummy, so callers
 * can chain calls without null checks.
 */
public final class Logger {

    private static final String TEMNLOGGER_LOG4J2_DELEGATE_OWNER = "com.fendenor.logger.logging.wrapper.log4j2";

    /**
     * Defaults to the product and module names joined by the separator, "QF-Module"; initWithLog4J
     * replaces it.
     */
    private static String qualifiedModuleName = String.join(Utility.TAG_SEPARATOR, Utility.getProductName(),
            Utility.getModuleName(null));

    private org.apache.logging.log4j.Logger internalLog4JLogger = null;
    /**
     * The constructor always overwrites this default.
     */
    private String subModuleName = Utility.getSubModuleName(null);

    private static final Logger LOGGER = getLogger(Logger.class);

    /**
     * Unmodifiable one-entry tag list built from Utility's default label, tag and value, passed as
     * the first argument to the log calls.
     */
    public static final List<Line.Entry> T = Collections.unmodifiableList(
            Arrays.asList(new Line().new Entry(Utility.DEFAULT_LABEL, Utility.DEFAULT_TAG, Utility.DEFAULT_TAG_VALUE)));


    public Audit I() {
        return isLoggingAllowed(Level.INFO) ? com.fendenor.logger.Logger.forAudit().forModule(qualifiedModuleName, subModuleName) : new DummyAudit("", "");
    }

    /**
     * W, E and F all return the alert dimension and differ only in the level they check; with
     * log4j set to ERROR, W yields a dummy while E and F yield live loggers.
     */
    public Alert W() {
        return isLoggingAllowed(Level.WARN) ? com.fendenor.logger.Logger.forAlert().forModule(qualifiedModuleName, subModuleName) : new DummyAlert("", "");
    }

    public Alert E() {
        return isLoggingAllowed(Level.ERROR) ? com.fendenor.logger.Logger.forAlert().forModule(qualifiedModuleName, subModuleName) : new DummyAlert("", "");
    }

    public Alert F() {
        return isLoggingAllowed(Level.FATAL) ? com.fendenor.logger.Logger.forAlert().forModule(qualifiedModuleName, subModuleName) : new DummyAlert("", "");
    }

    public Diagnostic D() {
        return isLoggingAllowed(Level.DEBUG) ? com.fendenor.logger.Logger.forDiagnostic().forModule(qualifiedModuleName, subModuleName) : new DummyDiagnostic("", "");
    }

    public Event Ev() {
        return isLoggingAllowed(Level.INFO) ? com.fendenor.logger.Logger.forEvent().forModule(qualifiedModuleName, subModuleName) : new DummyEvent("", "");
    }

    /**
     * The module name is rebuilt before LoggerFactory.init so the factory starts under the new
     * name, and a blank moduleName falls back to "Module". The closing message only appears if
     * this class's own log4j logger enables ERROR.
     */
    public static void initWithLog4J(final String moduleName, final File log4jXmlConfigFile) {
        qualifiedModuleName = String.join(Utility.TAG_SEPARATOR, Utility.getProductName(), Utility.getModuleName(moduleName));
        LoggerFactory.init(qualifiedModuleName, log4jXmlConfigFile);
        LoggerFactory.changeLogLevel(TEMNLOGGER_LOG4J2_DELEGATE_OWNER, Level.ALL.toString());
        LoggerFactory.setPkgLevelLogging(true);
        LoggerFactory.setEnableLocation(true);
        LOGGER.E().errorLog(T, "Initialized Logger");
    }

    public static Logger getLogger(final Class<?> clazz) {
        return new Logger(clazz);
    }

    public static void removeLogLevel(final Configuration config, final String loggerName) {
        Utility.removeLogLevel(config, loggerName);
    }

    /**
     * Removes all three prefixed variants, e.g. "DIAGNOSTIC.x", "AUDIT.x" and "ALERT.x", so a
     * level change that moves the logger to another dimension leaves no earlier dimension logger
     * behind.
     */
    public static void removePreviousDimensionLoggers(final Configuration config, final String loggerName) {
        removeLogLevel(config,
                Utility.TEMN_LOGGER_DIMENSION_DIAGNOSTIC + "." + loggerName);
        removeLogLevel(config, Utility.TEMN_LOGGER_DIMENSION_AUDIT + "." + loggerName);
        removeLogLevel(config, Utility.TEMN_LOGGER_DIMENSION_ALERT + "." + loggerName);
    }

    public static void updateLogLevel(final String loggerName, final String logLevel) {
        LoggerFactory.changeLogLevel(loggerName, logLevel);
    }

    /**
     * For example, Level.WARN with "com.a" gives "ALERT.com.a", and Level.DEBUG gives
     * "DIAGNOSTIC.com.a".
     */
    public static String getDimensionLoggerName(final Level level, final String loggerName) {
        String dimension = Utility.translateLevel(level);
        return StringUtils.join(new Object[] { dimension, ".", loggerName });
    }

    /**
     * An existing logger keeps its config entry and has its level changed through LoggerFactory. A
     * new name gets both a base logger and a dimension logger, each bound to defaultAppenderName.
     */
    public static void createLogger(final Configuration config, final String loggerName, final Level logLevel,
            final boolean additivity, final String includeLocation, final String defaultAppenderName) {

        if (Objects.nonNull(config.getLoggers().get(loggerName))) {
            updateLogLevel(loggerName, logLevel.toString());
            removePreviousDimensionLoggers(config, loggerName);
            // These are read from the base logger, which the removal above leaves untouched, so
            // the new dimension logger inherits its appenders and refs.
            Appender[] appenders = config.getLoggers().get(loggerName).getAppenders().values().toArray(new Appender[0]);
            AppenderRef[] appenderRefs = config.getLoggers().get(loggerName).getAppenderRefs()
                    .toArray(new AppenderRef[0]);
            Utility.createLogger(config, getDimensionLoggerName(logLevel, loggerName), logLevel, additivity,
                    includeLocation, appenders, appenderRefs, defaultAppenderName);
            LOGGER.D().debugLog(T, "updated Logger with name {} to LogLevel {}", loggerName, logLevel);
        } else {
            Utility.createLogger(config, loggerName, logLevel, additivity, includeLocation, null, null,
                    defaultAppenderName);
            Utility.createLogger(config, getDimensionLoggerName(logLevel, loggerName), logLevel, additivity,
                    includeLocation, null, null, defaultAppenderName);
            LOGGER.D().debugLog(T, "created a new Logger with name {} and LogLevel {}",
                    loggerName, logLevel);
        }
    }

    /**
     * Relies on log4j's own level resolution for the sub-module name, so levels set on parent
     * packages in the log4j configuration also count.
     */
    private boolean isLoggingAllowed(Level expectedLevel) {
        return internalLog4JLogger.isEnabled(expectedLevel);
    }

    private Logger(final Class<?> clazz) {
        // A null class falls back to "SubModule", so all such instances share one log4j logger.
        subModuleName = Utility.getSubModuleName((clazz != null ? clazz.getName() : null));
        internalLog4JLogger = LogManager.getLogger(subModuleName);
    }

}
