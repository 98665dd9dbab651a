/*
 * Adapts the facade Logger to log4j2. For each level there are two enabled checks, one with a
 * marker and one without, and five log calls. Each one forwards to the wrapped log4j2 logger,
 * first swapping any facade marker for the log4j2 marker of the same name. The delegate is fixed
 * at construction and is the only state. The package-level check does not use the delegate: it
 * looks up the log4j2 logger named after the package and converts the facade Level to the log4j2
 * level of the same name.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.Level;
import com.fendenor.logger.logging.facade.Logger;
import com.fendenor.logger.logging.facade.Marker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.MarkerManager;

/**
 * The facade logger over one log4j2 logger. Every call goes to the delegate at the same level.
 */
public class LoggerLog4j2 implements Logger {

    /**
     * Every call goes to this log4j2 logger, and its configuration decides which levels are
     * enabled.
     */
    private final org.apache.logging.log4j.Logger delegate;

    /**
     * The delegate must not be null, because each method calls it without a check.
     */
    public LoggerLog4j2(final org.apache.logging.log4j.Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        // The name is the delegate's, so the facade logger and its log4j2 logger are configured
        // under one name.
        return delegate.getName();
    }

    /*
     * Trace level methods
     */
    @Override
    public boolean isTraceEnabled() {
        return delegate.isTraceEnabled();
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        // toLog4j passes a null marker on as null, so the check then ignores markers.
        return delegate.isTraceEnabled(toLog4j(marker));
    }

    @Override
    public void trace(String msg) {
        delegate.trace(msg);
    }

    @Override
    public void trace(String format, Object... arguments) {
        // log4j2 fills the {} placeholders of the format from the arguments in order, e.g.
        // trace("id {} took {} ms", 7, 12) logs "id 7 took 12 ms".
        delegate.trace(format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        // log4j2 takes the throwable as the event's exception, so layouts that print exceptions
        // show its stack trace.
        delegate.trace(msg, t);
    }

    @Override
    public void trace(Marker marker, String msg) {
        // The log4j2 marker is looked up by the facade marker's name, so marker filters in the
        // log4j2 configuration match on that name.
        delegate.trace(toLog4j(marker), msg);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        delegate.trace(toLog4j(marker), msg, t);
    }

    /*
     * Debug level methods
     */
    @Override
    public boolean isDebugEnabled() {
        // As with trace, the answer comes from the level configured for the delegate's name.
        return delegate.isDebugEnabled();
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return delegate.isDebugEnabled(toLog4j(marker));
    }

    @Override
    public void debug(String msg) {
        delegate.debug(msg);
    }

    @Override
    public void debug(String format, Object... arguments) {
        // Formatted the same way as trace, e.g. debug("{} of {}", 3, 10) logs "3 of 10".
        delegate.debug(format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        delegate.debug(msg, t);
    }

    @Override
    public void debug(Marker marker, String msg) {
        delegate.debug(toLog4j(marker), msg);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        delegate.debug(toLog4j(marker), msg, t);
    }

    /*
     * Info level methods
     */
    @Override
    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return delegate.isInfoEnabled(toLog4j(marker));
    }

    @Override
    public void info(String msg) {
        delegate.info(msg);
    }

    @Override
    public void info(String format, Object... arguments) {
        // log4j2 fills placeholders only where the format has {}; arguments beyond the
        // placeholders are not printed in the message.
        delegate.info(format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        delegate.info(msg, t);
    }

    @Override
    public void info(Marker marker, String msg) {
        delegate.info(toLog4j(marker), msg);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        delegate.info(toLog4j(marker), msg, t);
    }

    /*
     * Warn level methods
     */
    @Override
    public boolean isWarnEnabled() {
        return delegate.isWarnEnabled();
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return delegate.isWarnEnabled(toLog4j(marker));
    }

    @Override
    public void warn(String msg) {
        delegate.warn(msg);
    }

    @Override
    public void warn(String format, Object... arguments) {
        delegate.warn(format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        delegate.warn(msg, t);
    }

    @Override
    public void warn(Marker marker, String msg) {
        delegate.warn(toLog4j(marker), msg);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        // The marker is converted first, then the message and throwable go on together as one warn
        // event.
        delegate.warn(toLog4j(marker), msg, t);
    }

    /*
     * Error level methods
     */
    @Override
    public boolean isErrorEnabled() {
        return delegate.isErrorEnabled();
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return delegate.isErrorEnabled(toLog4j(marker));
    }

    @Override
    public void error(String msg) {
        delegate.error(msg);
    }

    @Override
    public void error(String format, Object... arguments) {
        delegate.error(format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        delegate.error(msg, t);
    }

    @Override
    public void error(Marker marker, String msg) {
        delegate.error(toLog4j(marker), msg);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        // Same path as warn: marker by name, message and throwable in one error event.
        delegate.error(toLog4j(marker), msg, t);
    }

    /*
     * Fatal level methods
     */
    @Override
    public boolean isFatalEnabled() {
        return delegate.isFatalEnabled();
    }

    @Override
    public boolean isFatalEnabled(Marker marker) {
        return delegate.isFatalEnabled(toLog4j(marker));
    }

    @Override
    public void fatal(String msg) {
        delegate.fatal(msg);
    }

    @Override
    public void fatal(String format, Object... arguments) {
        delegate.fatal(format, arguments);
    }

    @Override
    public void fatal(String msg, Throwable t) {
        delegate.fatal(msg, t);
    }

    @Override
    public void fatal(Marker marker, String msg) {
        delegate.fatal(toLog4j(marker), msg);
    }

    @Override
    public void fatal(Marker marker, String msg, Throwable t) {
        // Same path as the other levels; the event is logged at FATAL, the most severe facade
        // level.
        delegate.fatal(toLog4j(marker), msg, t);
    }

    /*
     * Helper methods
     */

    /**
     * log4j2 loggers form a hierarchy by name, so a package has a level of its own.
     */
    @Override
    public boolean isPkgLogLevelSupported() {
        return true;
    }

    /**
     * Asks the log4j2 logger named after the package whether the level is enabled. The log type
     * does not change the answer.
     */
    @Override
    public boolean isLoggingAllowed(final String pkgName, final Level level, final String logType) {
        // LogManager returns the logger of that name; a name with no configuration of its own
        // takes its level from the nearest configured parent, e.g. com.a.b inherits the level of
        // com.a.
        return LogManager.getLogger(pkgName).isEnabled(toLog4j(level));
    }

    /**
     * Only the name is used: MarkerManager returns the marker already registered under that name
     * or registers a new one. A marker from MarkerFactoryLog4j2 and any other facade marker with
     * the same name therefore map to one log4j2 marker.
     */
    private static org.apache.logging.log4j.Marker toLog4j(final Marker marker) {
        return marker == null ? null : MarkerManager.getMarker(marker.getName());
    }

    /**
     * Maps each facade level to the log4j2 level of the same name; the default branch covers
     * FATAL, the only constant not listed.
     */
    private static org.apache.logging.log4j.Level toLog4j(final Level level) {
        switch (level) {
            case TRACE:
                return org.apache.logging.log4j.Level.TRACE;
            case DEBUG:
                return org.apache.logging.log4j.Level.DEBUG;
            case INFO:
                return org.apache.logging.log4j.Level.INFO;
            case WARN:
                return org.apache.logging.log4j.Level.WARN;
            case ERROR:
                return org.apache.logging.log4j.Level.ERROR;
            default:
                return org.apache.logging.log4j.Level.FATAL;
        }
    }
}
