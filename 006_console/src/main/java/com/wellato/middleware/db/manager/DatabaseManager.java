package com.wellato.middleware.db.manager;

import javax.sql.DataSource;

/**
 * The data sources of the server's databases, found by JNDI name.
 */
public interface DatabaseManager {

    /**
     * @return the data source bound to the name (or to java:comp/env/ + the name), or null when
     *         the name is blank or nothing is bound to it
     */
    DataSource getDataSource(String jndiName);

    DataSource getAdminDataSource();

    DataSource getReportsDataSource();

    String getAdminJndiName();

    String getReportsJndiName();

    /**
     * @return the type of the database behind the data source: mysql, mariadb, oracle, sqlserver,
     *         db2 or the lower-cased product name of another; null for a null data source or one
     *         that cannot be reached
     */
    String getDatabaseType(DataSource dataSource);
}
