package com.wellato.console.metrics.database;

public class MySQLDatabaseQuery extends BaseDatabaseQuery {
	@Override
	public String getTimestampWithTimezone(String tsColumn, int  serverTimezoneOffset) {
		return "DATE_ADD(" + tsColumn + ", INTERVAL " +  serverTimezoneOffset + " MINUTE)";
	}

	// MySQL also treats backslash as an escape character inside string literals
	@Override
	protected String escapeLiteral(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}
