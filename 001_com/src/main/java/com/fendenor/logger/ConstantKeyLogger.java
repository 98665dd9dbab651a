/*
 * Holds string constants used across the logger package: a property key and a comma for tag
 * separation, quote characters, dash and colon separators, and a default product name.
 */
package com.fendenor.logger;

public class ConstantKeyLogger {
	
	public static final String KEY_TAG_SEPERATOR = "com.fendenor.logger.line.tag.seperator";
	
	public static final String VALUE_TAG_SEPERATOR = ",";
	
	public static final String DOUBLE_QUOTE = "\"";

	public static final String SINGLE_QUOTE = "'";
	
	/*
	 * COMPONENT CODE_SEP constants
	 */
	public static final String CODE_SEP = "-";
	
	/*
	 * COMPONENT LABEL_SEP constants
	 */
	public static final String LABEL_SEP = ":";
	
	public static final String DEFAULT_PRODUCT = "DEFAULT";
	
}
