/*
 * Defines five reset companions for logging and trace-log properties, each named after its
 * original property with "_RESET" appended. Each carries a derived duration property name and a
 * predicate that says whether a given value of the original should be reset. getMatching finds a
 * companion by name among the five instances.
 */
package com.wellato.console.config;

import com.solvavo.middleware.config.ConfigProperty;
import com.solvavo.middleware.config.LoggerProperties;
import com.solvavo.middleware.config.TraceLogProperties;

import java.util.function.Predicate;

import org.apache.logging.log4j.Level;

/**
 * Reset counterparts of the programmatically toggled debug properties.
 */
public final class ResetProperties extends ConfigProperty<String> {

    public static final String PROP_TYPE = "ResetProp";

    /**
     * Only DEBUG or TRACE levels qualify, matched without regard to case, so "debug" resets and
     * "INFO" does not.
     */
    public static final ResetProperties SERVER_LOG_LEVEL_RESET = 
    		new ResetProperties(
	    		(ConfigProperty) LoggerProperties.SERVER_LOG_LEVEL,
	    		pv -> (Level.DEBUG.toString().equalsIgnoreCase(pv) 
	    				|| Level.TRACE.toString().equalsIgnoreCase(pv))
    		);
    public static final ResetProperties TIMER_LOG_LEVEL_RESET = 
    		new ResetProperties(
    			(ConfigProperty) LoggerProperties.TIMER_LOG_LEVEL,
    			pv -> (Level.DEBUG.toString().equalsIgnoreCase(pv) 
    					|| Level.TRACE.toString().equalsIgnoreCase(pv))
    		);
    /**
     * Any value, including null, qualifies for reset.
     */
    public static final ResetProperties LOG_DEVICE_PAYLOAD_RESET = 
    		new ResetProperties(
    			(ConfigProperty) LoggerProperties.LOG_DEVICE_PAYLOAD,
    			pv -> true
    		);
    public static final ResetProperties LOG_DATASOURCE_PAYLOAD_RESET = 
    		new ResetProperties(
    			(ConfigProperty) LoggerProperties.LOG_DATASOURCE_PAYLOAD,
    			pv -> true
    		);
    public static final ResetProperties TRACELOGS_LEVEL_RESET = 
    		new ResetProperties(
    			(ConfigProperty) TraceLogProperties.LEVEL,
    			pv -> true
			);

    /**
     * Declared after the instances so static initialisation sees them already set. getMatching
     * searches only this array, in this order, so a new instance must be added here to be found.
     */
    private static final ResetProperties[] ALL = { 
    	TRACELOGS_LEVEL_RESET, SERVER_LOG_LEVEL_RESET, TIMER_LOG_LEVEL_RESET,
    	LOG_DEVICE_PAYLOAD_RESET, LOG_DATASOURCE_PAYLOAD_RESET
    };

    private final String originalPropertyName;
    private final String durationPropertyName;
    private final Predicate<String> shouldReset;
    
    private ResetProperties(final ConfigProperty<String> originalProperty, 
    		final Predicate<String> shouldReset) {
        // For an original named X the name becomes X_RESET and the duration name X_RESET_DURATION;
        // the default value is taken over from the original.
        super(originalProperty.getName() + "_RESET", String.class, originalProperty.getDefaultValue());
        this.originalPropertyName = originalProperty.getName();
        this.durationPropertyName = this.getName() + "_DURATION";
        this.shouldReset = shouldReset;
    }

    public String getOriginalPropertyName() {
        return this.originalPropertyName;
    }

    public String getDurationPropertyName() {
        return this.durationPropertyName;
    }
	
	public boolean shouldReset(final String propValue) {
		return shouldReset.test(propValue);
	}
	
	/**
	 * Returns null when no instance matches.
	 */
	public static ResetProperties getMatching(final String name) {
        for (ResetProperties prop : ALL) {
            if (prop.nameEquals(name)) return prop;
        }
        return null;
	}

}
