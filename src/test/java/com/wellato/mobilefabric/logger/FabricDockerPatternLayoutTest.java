/*
 * Formats one fixed INFO event with FabricDockerPatternLayout, once with the default conversion
 * pattern and once with a pattern passed in.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.SortedArrayStringMap;
import org.junit.jupiter.api.Test;

class FabricDockerPatternLayoutTest {

	private static String format(String pattern) {
		// The context data holds the request id that the default pattern prints in its third
		// bracket.
		LogEvent event = Log4jLogEvent.newBuilder().setLoggerName("orders").setLevel(Level.INFO).setThreadName("t1")
				.setMessage(new SimpleMessage("saved"))
				.setContextData(new SortedArrayStringMap(Map.of("X-Voltmx-RequestId", "req-1"))).build();
		// "MF" is the product name that the default pattern shows in its first bracket.
		return FabricDockerPatternLayout.createLayout(pattern, "MF", null, null, StandardCharsets.UTF_8, true, false, null, null)
				.toSerializable(event);
	}

	@Test
	void theDefaultPatternCarriesTheProductNameAndAGivenPatternIsKept() {
		String line = format(FabricDockerPatternLayout.DEFAULT_CONVERSION_PATTERN);
		// An ISO-style timestamp, then the product name, the level padded to five characters, the
		// request id, two empty fields, the thread and the logger, with the message at the end.
		assertTrue(line.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\S* \\[MF\\]:\\[ INFO\\]:\\[req-1\\]:\\[\\]:\\[\\]:\\[t1\\]:\\[orders:.*saved\\R"), line);
		// A pattern that is passed in is used as it stands, with nothing added.
		assertEquals("INFO saved", format("%p %m"));
	}
}
