/*
 * Fills numbered {n} placeholders in a pattern following java.text.MessageFormat rules.
 */
package com.wellato.console.metrics.reports;

import java.text.MessageFormat;

public final class MetricsUtil {

	public static String formatMessage(String message, Object... params) {
		return MessageFormat.format(message, params);
	}

	private MetricsUtil() {

	}

}
