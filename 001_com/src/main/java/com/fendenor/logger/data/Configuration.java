package com.fendenor.logger.data;

import com.fendenor.logger.ConstantKeyLogger;

/**
 * Logger settings, read from the system properties. The tag separator defaults to ",".
 */
public class Configuration {

	public static String get(String key) {
		String defaultValue = ConstantKeyLogger.KEY_TAG_SEPERATOR.equals(key) ? ConstantKeyLogger.VALUE_TAG_SEPERATOR : null;
		return System.getProperty(key, defaultValue);
	}
}
