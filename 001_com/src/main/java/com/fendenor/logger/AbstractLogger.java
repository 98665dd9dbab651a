package com.fendenor.logger;

import com.fendenor.logger.logging.facade.LoggerFactory;

import java.lang.management.ManagementFactory;

/**
 * Base for the dimension loggers. It wraps one facade logger chosen at construction and gives
 * subclasses helpers for caller location and the PID.
 */
public abstract class AbstractLogger {

    /*
     * Below are the logger sub variables that acts as
     * a logger handler 
     */
    private com.fendenor.logger.logging.facade.Logger loggerImpl;

    /**
     * This field stores the name of the product for which the logger 
     * is being created for
     */
    protected String productName = null;

    /**
     * This field stores the name of the module for which the logger 
     * is being created for
     */
    protected String moduleName = null;

    /**
     * This field stores the default prefix value to be publish along with source format.
     */
    protected static String _defprefix = "TEMN";
	
    /**
     * This field holds the PID detail that will be published along with source
     * line by concatenating PID. This will become MDC data in log4j
     */
    private static final String pId = ManagementFactory.getRuntimeMXBean().getName();
    
    /**
     * Package of the class last found by getCallerName. It stays null until a lookup finds a
     * dotted class name and is never cleared, so isEnabled uses the package of the most recent
     * caller.
     */
    private String pkgName;

    /**
     * It is the constructor to be called by sub classes.
     * @param dim - Specifies what kind of logger to be instantiated
     * @param product - Specifies the product
     * @param module - Specifies the module 
     */
    protected AbstractLogger(Dimension dim, String product, String module) {
        // The logger name comes from the dimension and the module. A non-null product selects the
        // product-specific lookup; otherwise the one-argument lookup is used.
        String loggerName = LoggerFactory.getLoggerName(dim, module);
        if(product != null)
            loggerImpl = LoggerFactory.getLogger(product, loggerName);
        else
            loggerImpl = LoggerFactory.getLogger(loggerName);
    }

	/**
	 * This method returns PID detail and used to concatenate with source
	 * detail.
	 * 
	 * @return String pid
	 */
	public static String getPid() {
		// Read once when the class loads, so every logger in the JVM reports the same value.
		return pId;
	}

	/**
	 * Logs a message string with the INFO level
	 * @param line - message to be logged
	 */
 	protected void logInfo(String line) {
 		loggerImpl.info(line);
 	}



 	/**
	 * Logs a message string with the INFO level and passed the exception log.
	 * @param line - message to be logged
	 * @param ex -Throwable
	 */
	protected void logInfo(String line, Throwable ex) {
		// A null throwable goes to the message-only overload. Every level below uses the same
		// split.
		if (ex != null) {
			loggerImpl.info(line, ex);
		} else {
			loggerImpl.info(line);
		}
	}
	/**
	 * Logs a message string with the DEBUG level and passed the exception log.
	 * @param line - message to be logged
	 * @param ex -Throwable
	 */
	protected void logDebug(String line, Throwable ex) {
		if (ex != null) {
			loggerImpl.debug(line, ex);
		} else {
			loggerImpl.debug(line);
		}
	}

	/**
	 * Logs a message string with the WARN level and passed the exception log.
	 * @param line - message to be logged
	 * @param ex -Throwable
	 */
	protected void logWarn(String line, Throwable ex) {
		if (ex != null) {
			loggerImpl.warn(line, ex);
		} else {
			loggerImpl.warn(line);
		}
	}
	/**
	 * Logs a message string with the Error level and passed the exception log.
	 * @param line - message to be logged
	 * @param ex -Throwable
	 */
	protected void logError(String line, Throwable ex) {
		if (ex != null) {
			loggerImpl.error(line, ex);
		} else {
			loggerImpl.error(line);
		}
	}
	/**
	 * Logs a message string with the FATAL level and passed the exception log.
	 * @param line - message to be logged
	 * @param ex -Throwable
	 */
	protected void logFatal(String line,Throwable ex) {
		if(ex!=null){
			loggerImpl.fatal(line,ex);
		}else{
			loggerImpl.fatal(line);
		}
	}

	/**
	 * Logs a message string with the TRACE level and passed the exception log.
	 * @param line - message to be logged
	 * @param ex -Throwable
	 */
	protected void logTrace(String line, Throwable ex) {
		if (ex != null) {
			loggerImpl.trace(line, ex);
		} else {
			loggerImpl.trace(line);
		}
	}

	/**
     * This method returns if the specific level is enabled for the logger.
     * If package level logging is enabled, the caller package is known and the
     * logger supports it, the package level policy is used; otherwise the
     * logger's own level is checked.
     * @param level - which is level to be checked.
     * @return boolean true or false
     */ 
    protected boolean isEnabled(Level level) {
        // The package policy applies only when all three conditions hold. Because pkgName is set
        // only as a side effect of getCallerName, a logger that never resolved a caller always
        // takes the level switch.
        if(LoggerFactory.isPkgLevelLoggingEnabled() && getPkgName() != null && loggerImpl.isPkgLogLevelSupported()) {
            return loggerImpl.isLoggingAllowed(getPkgName(), level, moduleName);
        } else {
            switch(level) {
                case TRACE:
                    return loggerImpl.isTraceEnabled();
                case DEBUG:
                    return loggerImpl.isDebugEnabled();
                case INFO:
                    return loggerImpl.isInfoEnabled();
                case WARN:
                    return loggerImpl.isWarnEnabled();
                case ERROR:
                    return loggerImpl.isErrorEnabled();
                // FATAL has no threshold of its own here and is enabled exactly when ERROR is.
                case FATAL:
                    return loggerImpl.isErrorEnabled();
                // Any other level counts as disabled.
                default:
                    return false;
            }
        }
    }

    /**
     * This method returns the location (class:method:line) of the caller at the
     * given stack depth and remembers the caller's package name.
     * @param depth - stack depth of the caller
     * @return - location of the caller, or "N/A" if location is disabled
     */
    protected String getCallerName(int depth) {
        // With location off, no stack is walked and pkgName is left unchanged.
        if (!LoggerFactory.isEnableLocation()) {
            return "N/A";
        }

        String className = null;
        String methodName = null;
        String lineNumer = null;

        try {
            // Index 0 is this method, 1 its caller, and so on. A depth past the end of the stack
            // throws, is caught, and yields "N/A:N/A:N/A".
            StackTraceElement elementStack = new Throwable().getStackTrace()[depth];
            className = elementStack.getClassName();
            int indexOfDot = className.lastIndexOf('.');
            // A class in the default package has no dot, so the previous pkgName stays in place.
            if(indexOfDot >= 0) {
                pkgName = className.substring(0, indexOfDot);
            }

            methodName = elementStack.getMethodName();
            // getLineNumber returns a negative number when the line is unknown, and that number is
            // kept as it is.
            lineNumer = String.valueOf(elementStack.getLineNumber());
        } catch(Exception ex) {
            // missing parts are reported as "N/A"
        }

        // The result has the form "class:method:line", e.g. "a.b.C:run:42". Any part that was not
        // found becomes "N/A".
        String msg = (className != null ? className : "N/A");
        msg = msg.concat(":");
        msg = msg.concat(methodName != null ? methodName : "N/A");
        msg = msg.concat(":");
        msg = msg.concat(lineNumer != null ? lineNumer : "N/A");
        return msg;
    }

	protected String getPkgName() {
        return pkgName;
    }
}
