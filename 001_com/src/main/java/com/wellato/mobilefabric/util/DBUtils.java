/*
 * Checks whether a data source's database product name contains either of two markers, ignoring
 * case, by opening one connection and reading its metadata. The connection is closed on return,
 * and a null data source or an SQLException gives false.
 */
package com.wellato.mobilefabric.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

public final class DBUtils {

	public static boolean isDb2Database(final DataSource dataSource) {
		if (dataSource == null) {
			return false;
		}
		try (Connection connection = dataSource.getConnection()) {
			final String productName = connection.getMetaData().getDatabaseProductName();
			return (StringUtils.containsIgnoreCase(productName, "DB2")
					|| StringUtils.containsIgnoreCase(productName, "IBM"));
		} catch (SQLException e) {
			return false;
		}
	}

	private DBUtils() {
	}
}
