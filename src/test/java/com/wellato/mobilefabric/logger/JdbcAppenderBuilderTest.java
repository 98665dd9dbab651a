/*
 * Builds an MfJdbcAppender with JdbcAppenderBuilder against an in-memory H2 table, appends one
 * WARN event and reads the row back. A builder with neither a connection source nor columns must
 * return null from build.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.db.jdbc.DriverManagerConnectionSource;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;

class JdbcAppenderBuilderTest {

	/**
	 * JdbcAppenderBuilder takes its own subtype as a type parameter, so a concrete subclass is
	 * needed to instantiate it.
	 */
	static class Builder extends JdbcAppenderBuilder<Builder> {
	}

	@Test
	void eachEventBecomesARowOfTheTableAndNoColumnsGiveNoAppender() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM. The appender's
		// own connections through the same URL reach the test's table.
		String url = "jdbc:h2:mem:applog;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url)) {
			db.createStatement().execute("CREATE TABLE LOGS (LOGGED TIMESTAMP, LEVEL VARCHAR(10), MESSAGE VARCHAR(200))");
			MfJdbcAppender appender = new Builder().setName("db")
					.setConnectionSource(new DriverManagerConnectionSource("org.h2.Driver", url, url, null, null, null))
					.setTableName("LOGS")
					.setColumnConfigs(MfColumnConfig.newBuilder().setName("LOGGED").setEventTimestamp(true).build(),
							MfColumnConfig.newBuilder().setName("LEVEL").setPattern("%p").build(),
							MfColumnConfig.newBuilder().setName("MESSAGE").setPattern("%m").build())
					.build();
			appender.start();
			appender.append(Log4jLogEvent.newBuilder().setLevel(Level.WARN).setTimeMillis(1000)
					.setMessage(new SimpleMessage("order 7 saved twice")).build());
			// Stopping before the query ensures that anything the appender buffered has been
			// written.
			appender.stop();

			ResultSet rows = db.createStatement().executeQuery("SELECT LOGGED, LEVEL, MESSAGE FROM LOGS");
			assertTrue(rows.next());
			// 1000 ms after the epoch comes back unchanged as the timestamp.
			assertEquals(1000, rows.getTimestamp(1).getTime());
			assertEquals("WARN", rows.getString(2));
			assertEquals("order 7 saved twice", rows.getString(3));
			// The single append gives exactly one row.
			assertFalse(rows.next());
		}
		// With no connection source and no columns, build yields no appender.
		assertNull(new Builder().setName("none").setTableName("LOGS").build());
	}
}
