package com.wellato.middleware.dbcommons.dao;

import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.middleware.dbcommons.entity.DatabaseProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.function.Consumer;

/**
 * Reads configuration properties (prop_name, prop_value rows) from a table of the admin database.
 */
public class DatabasePropertiesDao {

	private static final String PROPERTIES_QUERY = "SELECT prop_name, prop_value FROM %s";

	private static final String UPDATED_PROPERTIES_QUERY = PROPERTIES_QUERY + " WHERE updated_date > ?";

	/**
	 * @param tableName the table, for example server_configuration
	 * @param updatedSince only the rows updated after this time, or null for all rows
	 * @param consumer given each row
	 */
	public void getUpdatedConfigPropsFromDatabase(final String tableName, final Date updatedSince,
			final Consumer<DatabaseProperties> consumer) throws SQLException {
		try (Connection connection = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(
						String.format(updatedSince == null ? PROPERTIES_QUERY : UPDATED_PROPERTIES_QUERY, tableName))) {
			if (updatedSince != null) {
				statement.setTimestamp(1, new Timestamp(updatedSince.getTime()));
			}
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					consumer.accept(new DatabaseProperties(rows.getString(1), rows.getString(2)));
				}
			}
		}
	}
}
