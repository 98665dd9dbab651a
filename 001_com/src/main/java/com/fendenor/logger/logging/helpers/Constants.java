/*
 * Shared constants for the logging helpers: system property keys, a path separator, a default
 * caller index and the "N/A" placeholder.
 */
package com.fendenor.logger.logging.helpers;

public class Constants {	
	public static final String KEY_PROP_LOG_DEBUG_INTERNAL = "fendenor.log.debug.internal";
	
	public static final String FILE_SEPERATOR = "/";
	
	public static final String KEY_PROP_LOG_PII_PROPERTIES_FILEPATH = "fendenor.log.PIIproperties.filepath";
	
	public static final String DEFAULT_PROP_LOG_PII_PROPERTIES_FILEPATH = "";
	
	public static final int DEFAULT_CALLER_INDEX = 3;
	
	public static final String _NA = "N/A";

}
