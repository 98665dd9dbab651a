/*
 * Makes sure the jobs-scheduler startup delay property holds a number before jobs start.
 */
package com.wellato.console.utilities;

import com.solvavo.middleware.utilities.ConfigUtility;

import org.apache.commons.lang3.math.NumberUtils;

public final class ContextUtils {

	
	public static void setJobContextProperties() {
		// A missing or non-numeric value is replaced with "300". Any value that NumberUtils
		// accepts is kept as it is.
		if (!NumberUtils.isCreatable(ConfigUtility.getServerConsoleProperty("KONY_SERVER_JOBS_SCHEDULER_STARTUP_DELAY"))) {
			ConfigUtility.setServerConsoleProperty("KONY_SERVER_JOBS_SCHEDULER_STARTUP_DELAY",
					"300");
		}
		
	}

	private ContextUtils() {
		super();
	}
}
