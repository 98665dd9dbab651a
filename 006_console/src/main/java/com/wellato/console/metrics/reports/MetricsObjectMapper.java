/*
 * Parses the JSON filter string into a MetricsFilter, using a new Jackson ObjectMapper for each
 * call.
 */
package com.wellato.console.metrics.reports;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.mobilefabric.fendenor.Logger;

public final class MetricsObjectMapper {

	private static final Logger LOGGER = Logger
			.getLogger(MetricsObjectMapper.class);

	/**
	 * Null input returns null, and any parse failure is rethrown wrapped in a RuntimeException.
	 */
	public static MetricsFilter map(String jsonString) {
		LOGGER.D().debugLog(Logger.T, "Entering map creation");
		if (jsonString != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				return mapper.readValue(jsonString, MetricsFilter.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		LOGGER.D().debugLog(Logger.T, "Exiting map creation ");
		return null;
	}

	private MetricsObjectMapper() {

	}
}
