/*
 * SQL Server variant that shifts the given timestamp expression by the offset in minutes using
 * DATEADD.
 */
package com.wellato.console.metrics.database;

public class SQLServerDatabaseQuery extends BaseDatabaseQuery {
	@Override
	public String getTimestampWithTimezone(String tsColumn, int  serverTimezoneOffset) {
		return "DATEADD(MINUTE, " +  serverTimezoneOffset + "," + tsColumn + ")";
	}
}
