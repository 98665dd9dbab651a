/*
 * MariaDB reuses MySQL's DATE_ADD timestamp shift and backslash-aware literal escaping unchanged.
 */
package com.wellato.console.metrics.database;

public class MariaDBDatabaseQuery extends MySQLDatabaseQuery {}
