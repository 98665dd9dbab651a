/*
 * Declares the logging contract that LoggerFactory.getLogger returns, caching each instance under
 * a key of the product name, an underscore and the logger name. Each of the six levels, from trace
 * through fatal, has the same shape: two enabled checks, one plain and one taking a Marker, and
 * five emit overloads. The overloads take a plain message, a format with arguments, a message with
 * a Throwable, a Marker with a message, or a Marker with a message and a Throwable.
 */
package com.fendenor.logger.logging.facade;

import com.fendenor.logger.Level;

public interface Logger {
    public String getName();
    /*
     * Trace level methods
     */
    public boolean isTraceEnabled();
    public boolean isTraceEnabled(Marker marker);
    public void trace(String msg);
    /**
     * A call with a single string resolves to trace(String) rather than this varargs form, because
     * Java prefers the fixed-arity match; the same holds at every level below.
     */
    public void trace(String format, Object... arguments);
    /**
     * A call such as trace("failed", ex) binds here rather than to the varargs overload, so the
     * Throwable stays separate and is not consumed as a format argument.
     */
    public void trace(String msg, Throwable t);
    public void trace(Marker marker, String msg);    
    public void trace(Marker marker, String msg, Throwable t);
        
    /*
     * Debug level methods
     */
    public boolean isDebugEnabled();
    public boolean isDebugEnabled(Marker marker);
    public void debug(String msg);
    public void debug(String format, Object... arguments);
    public void debug(String msg, Throwable t);    
    public void debug(Marker marker, String msg);    
    public void debug(Marker marker, String msg, Throwable t);
    
    /*
     * Info level methods
     */
    public boolean isInfoEnabled();
    public boolean isInfoEnabled(Marker marker);    
    public void info(String msg);
    public void info(String format, Object... arguments);
    public void info(String msg, Throwable t);    
    public void info(Marker marker, String msg);    
    public void info(Marker marker, String msg, Throwable t);
        
    /*
     * Warn level methods
     */
    public boolean isWarnEnabled();
    public boolean isWarnEnabled(Marker marker);    
    public void warn(String msg);
    public void warn(String format, Object... arguments);
    public void warn(String msg, Throwable t);
    public void warn(Marker marker, String msg);    
    public void warn(Marker marker, String msg, Throwable t);
    
    /*
     * Error level methods
     */
    public boolean isErrorEnabled();
    public boolean isErrorEnabled(Marker marker);    
    public void error(String msg);
    public void error(String format, Object... arguments);
    public void error(String msg, Throwable t);
    public void error(Marker marker, String msg);
    public void error(Marker marker, String msg, Throwable t);
        
    /*
     * Fatal level methods
     */
    public boolean isFatalEnabled();
    public boolean isFatalEnabled(Marker marker);    
    public void fatal(String msg);
    public void fatal(String format, Object... arguments);
    public void fatal(String msg, Throwable t); 
    public void fatal(Marker marker, String msg); 
    public void fatal(Marker marker, String msg, Throwable t);
    
    /*
     * Helper methods
     */
    public boolean isPkgLogLevelSupported();
    /**
     * Takes the message text along with its level and a log type, so an implementation can decide
     * per message rather than only per level.
     */
    public boolean isLoggingAllowed(final String msg, final Level level, final String logType);
}
