/*
 * Forwards each static call to the MDC object that LoggerFactory.init stores in LoggerFactory.mdc,
 * so calls need init to have run after any reset.
 */
package com.fendenor.logger.logging.facade;

public class MDC {
	public static void put(String key, String val) {
		LoggerFactory.mdc.put (key, val);
	}
	
	public static void remove(String key) {
		LoggerFactory.mdc.remove (key);		
	}
	
	public static String get(String key) {
		return LoggerFactory.mdc.get (key);
	}
	
    public static void clear() {
        LoggerFactory.mdc.clear ();
    }
}
