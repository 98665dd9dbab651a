/*
 * Finds and caches the server's data sources by JNDI name. getDataSource checks the cache and
 * otherwise calls lookup, which tries the name as given and then under java:comp/env/. Only
 * successful lookups are cached, so a name that is not bound yet is looked up again on every call.
 * The admin and reports methods read their JNDI names from the server-console properties on each
 * call and pass them to getDataSource. getDatabaseType maps a data source to a short type name
 * from the product name its connection reports.
 */
package com.wellato.middleware.db.manager;

import com.solvavo.middleware.utilities.ConfigUtility;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the data sources in JNDI: the admin and reports databases under the names the
 * server-console properties SERVER_ADMIN_JNDI_NAME and SERVER_REPORTS_JNDI_NAME give.
 */
class JndiDatabaseManager implements DatabaseManager {

    private static final Logger LOGGER = Logger.getLogger(JndiDatabaseManager.class);

    private static final String COMP_ENV_PREFIX = "java:comp/env/";

    /**
     * Data sources found so far, keyed by the JNDI name exactly as the caller passed it; a name
     * and its java:comp/env/ form are cached separately.
     */
    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<>();

    @Override
    public DataSource getDataSource(final String jndiName) {
        if (StringUtils.isBlank(jndiName)) {
            return null;
        }
        DataSource dataSource = dataSources.get(jndiName);
        // Two threads may both miss here and both look up; the later put replaces the earlier
        // entry, and nothing else breaks.
        if (dataSource == null) {
            dataSource = lookup(jndiName);
            if (dataSource != null) {
                dataSources.put(jndiName, dataSource);
            }
        }
        return dataSource;
    }

    @Override
    public DataSource getAdminDataSource() {
        return getDataSource(getAdminJndiName());
    }

    @Override
    public DataSource getReportsDataSource() {
        return getDataSource(getReportsJndiName());
    }

    @Override
    public String getAdminJndiName() {
        return ConfigUtility.getServerConsoleProperty("SERVER_ADMIN_JNDI_NAME");
    }

    @Override
    public String getReportsJndiName() {
        return ConfigUtility.getServerConsoleProperty("SERVER_REPORTS_JNDI_NAME");
    }

    @Override
    public String getDatabaseType(final DataSource dataSource) {
        if (dataSource == null) {
            return null;
        }
        try (Connection connection = dataSource.getConnection()) {
            final String productName = connection.getMetaData().getDatabaseProductName().toLowerCase();
            // MariaDB is tested before MySQL, so a product name that contains both words maps to
            // mariadb.
            if (productName.contains("mariadb")) {
                return "mariadb";
            } else if (productName.contains("mysql")) {
                return "mysql";
            } else if (productName.contains("oracle")) {
                return "oracle";
            } else if (productName.contains("sql server")) {
                // For example, a product name of "Microsoft SQL Server" lowercases to "microsoft
                // sql server", which contains "sql server" and gives sqlserver.
                return "sqlserver";
            } else if (productName.contains("db2")) {
                return "db2";
            }
            // Any other product is returned as its lowercased name, such as postgresql for
            // "PostgreSQL".
            return productName;
        } catch (SQLException e) {
            LOGGER.E().errorLog(Logger.T, "Reading the database type failed", e);
            return null;
        }
    }

    private static DataSource lookup(final String jndiName) {
        try {
            final InitialContext context = new InitialContext();
            try {
                return (DataSource) context.lookup(jndiName);
            } catch (NamingException e) {
                // A name that already carries the prefix is not prefixed again; rethrowing sends
                // it to the outer catch, which logs it and returns null.
                if (jndiName.startsWith(COMP_ENV_PREFIX)) {
                    throw e;
                }
                return (DataSource) context.lookup(COMP_ENV_PREFIX + jndiName);
            }
        } catch (NamingException e) {
            LOGGER.E().errorLog(Logger.T, "No data source bound to {}", jndiName, e);
            return null;
        }
    }
}
