/*
 * Supplies the default names and tag constants that the logger wrapper uses, maps log4j levels to
 * dimension prefixes, and edits a log4j Configuration by removing or adding LoggerConfig entries.
 * All members are static, and the private constructor blocks instantiation.
 */
package com.wellato.mobilefabric.fendenor;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

final class Utility {
    
    //Product constants
    private static final String QF = "QF";
    private static final String MODULE = "Module";
    private static final String SUB_MODULE = "SubModule";
    
    //TemnLogger properties
    protected static final String DEFAULT_LABEL = "QF";
    protected static final String DEFAULT_TAG = "TL";
    protected static final String DEFAULT_TAG_VALUE = "Log";
	protected static final String TAG_SEPARATOR = "-";
	protected static final String ENABLE_TEMN_METER = "ENABLE_TEMN_METER";
	protected static final String ENABLE_TEMN_TRACER = "ENABLE_TEMN_TRACER";
	
	protected static final String TEMN_LOGGER_DIMENSION_DIAGNOSTIC = "DIAGNOSTIC";
	protected static final String TEMN_LOGGER_DIMENSION_AUDIT = "AUDIT";
	protected static final String TEMN_LOGGER_DIMENSION_ALERT = "ALERT";
	
	
	protected static String getProductName() {
		return getProductName(null);
	}
	
	/**
	 * Blank means null, empty or whitespace-only under commons-lang3 isBlank, so null, "" and " "
	 * all give "QF"; the module and sub-module getters below fall back the same way to "Module"
	 * and "SubModule".
	 */
	protected static String getProductName(final String productName) {
		return (StringUtils.isBlank(productName) ? Utility.QF : productName);
	}
	
	protected static String getModuleName(final String moduleName) {
		return (StringUtils.isBlank(moduleName) ? Utility.MODULE : moduleName);
	}
	
	protected static String getSubModuleName(final String subModuleName) {
		return (StringUtils.isBlank(subModuleName) ? Utility.SUB_MODULE : subModuleName);
	}
	
	/**
	 * TRACE and DEBUG map to DIAGNOSTIC and INFO maps to AUDIT. WARN, ERROR, FATAL and any other
	 * name, such as OFF, ALL or a custom level, map to ALERT. level must be non-null because
	 * toString is called on it.
	 */
	protected static String translateLevel(final Level level) {
	    switch(level.toString()) {
        case "TRACE" : return Utility.TEMN_LOGGER_DIMENSION_DIAGNOSTIC;
        case "DEBUG" : return Utility.TEMN_LOGGER_DIMENSION_DIAGNOSTIC;
        case "INFO" : return Utility.TEMN_LOGGER_DIMENSION_AUDIT;
        case "WARN" : return Utility.TEMN_LOGGER_DIMENSION_ALERT;
        case "ERROR" : return Utility.TEMN_LOGGER_DIMENSION_ALERT;
        case "FATAL" : return Utility.TEMN_LOGGER_DIMENSION_ALERT;
        default :  return Utility.TEMN_LOGGER_DIMENSION_ALERT;
        
	    }
	}
	
	/**
	 * Does nothing when no LoggerConfig with exactly this name exists; "ALERT.x" and "x" are
	 * separate entries.
	 */
	protected static void removeLogLevel(final Configuration config, final String loggerName) {
	    if (Objects.nonNull(config.getLoggers().get(loggerName))) {
            config.removeLogger(loggerName);
        }
	}
	
	/**
	 * Null slots are skipped, but the array itself must be non-null.
	 */
	protected static void addAppendersToLoggerConfig(final LoggerConfig loggerConfig, final Appender[] loggerAppenders) {
	    for (Appender loggerAppender : loggerAppenders) {
    	    if (Objects.nonNull(loggerAppender)) {
    	        loggerConfig.addAppender(loggerAppender, null, null);
    	    }
    	}
	}
	
	/**
	 * When appenders are supplied, the new config takes the given refs and appender objects. When
	 * appenders is null, the config refers only to defaultAppenderName and attaches that appender
	 * only if the configuration already holds one under that name; otherwise it carries just the
	 * ref.
	 */
	protected static void createLogger(final Configuration config, final String loggerName, final Level logLevel, final boolean additivity, 
	        final String includeLocation, final Appender[] appenders, final AppenderRef[] appenderRefs, final String defaultAppenderName) {
		
	    final Appender defaultAppender = config.getAppender(defaultAppenderName);
	    final AppenderRef defaultAppenderRef = AppenderRef.createAppenderRef(defaultAppenderName, null, null);
		LoggerConfig loggerConfig = null;
		if (Objects.nonNull(appenders)) {
		    loggerConfig = LoggerConfig.createLogger(additivity, logLevel, loggerName, includeLocation,
	        		appenderRefs, null, config, null);
		    addAppendersToLoggerConfig(loggerConfig, appenders);
        } else {
            loggerConfig = LoggerConfig.createLogger(additivity, logLevel, loggerName, includeLocation,
                    new AppenderRef[] { defaultAppenderRef }, null, config, null);
            if (Objects.nonNull(defaultAppender)) {
                loggerConfig.addAppender(defaultAppender, null, null);
            }
        }
			
		config.addLogger(loggerName, loggerConfig);
	}
	
	private Utility() {
		//This constructor is private intentionally
	}
	
}
