/*
 * DB2 variant that parses the quoted timestamp text, then adds the offset in minutes.
 */
package com.wellato.console.metrics.database;

public class DB2DatabaseQuery extends BaseDatabaseQuery {
	@Override
	public String getTimestampWithTimezone(String tsColumn, int  serverTimezoneOffset) {
		return "(TIMESTAMP_FORMAT(" + tsColumn + ", 'YYYY-MM-DD hh24:mi:ss') + (" + serverTimezoneOffset + ") MINUTE)";
	}
}
