/*
 * Maps a database type name, matched case-insensitively, to a new DatabaseQuery on every call.
 * MariaDB gets its own type, which reuses MySQL syntax.
 */
package com.wellato.console.metrics.database;

public final class DatabaseQueryFactory {
	public static DatabaseQuery getDatabaseQuery(String dbtype) {
		if ("mysql".equalsIgnoreCase(dbtype)) {
			return new MySQLDatabaseQuery();
		} else if ("mariadb".equalsIgnoreCase(dbtype)) {
			return new MariaDBDatabaseQuery();
		} else if ("oracle".equalsIgnoreCase(dbtype)) {
			return new OracleDatabaseQuery();
		} else if ("sqlserver".equalsIgnoreCase(dbtype)) {
			return new SQLServerDatabaseQuery();
		} else if ("db2".equalsIgnoreCase(dbtype)) {
			return new DB2DatabaseQuery();
		}
		// A null or unrecognized type yields null, so callers must check the result before using
		// it.
		return null;
	}

	private DatabaseQueryFactory() {
		// private constructor
	}
}
