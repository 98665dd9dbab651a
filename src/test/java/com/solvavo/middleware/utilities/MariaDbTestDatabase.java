package com.solvavo.middleware.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The MariaDB server the tests use (.ci/mariadb starts it and makes the user).
 */
public final class MariaDbTestDatabase {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String USER = "mftest";

    private MariaDbTestDatabase() {
    }

    /**
     * Drops the database if it exists, creates it empty and runs the statements in it.
     *
     * @return a data source on the database
     */
    public static DataSource create(final String database, final String... statements) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, USER, USER);
                Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + database);
            statement.execute("CREATE DATABASE " + database);
            statement.execute("USE " + database);
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
        final MariaDbDataSource dataSource = new MariaDbDataSource(URL + database);
        dataSource.setUser(USER);
        dataSource.setPassword(USER);
        return dataSource;
    }
}
