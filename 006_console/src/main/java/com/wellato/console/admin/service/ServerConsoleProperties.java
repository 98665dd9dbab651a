/*
 * Reads the configured database types for the admin, reports and metadata stores. It then loads
 * the query resource bundle named "<dbtype>_queries" for each type. Every type and bundle is read
 * on first request and cached in a field for later calls. The metadata bundle falls back to the
 * reports bundle when no metadata type is set.
 */
package com.wellato.console.admin.service;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ServerConsoleProperties {

    public static final String KONYADMINDB_DIALECT = "konyadmindb.dialect";

    public static final String ADMINDB_DBTYPE = "admindb.dbtype";

    public static final String REPORTSDB_DBTYPE = "reportsdb.dbtype";

    public static final String METADATADB_DBTYPE = "metadatadb.dbtype";

    /*
     * JOBS SCHEDULER RELATED PROPERTIES
     */
    public static final String JOBS_SCHEDULER_STARTUP_DELAY = "KONY_SERVER_JOBS_SCHEDULER_STARTUP_DELAY";
    public static final String JOBS_SCHEDULER_STARTUP_DELAY_DEFAULT_VALUE = "300";

    public static final String JOBS_SQS_MESSAGE_SIZE_LIMIT = "KONY_SERVER_JOBS_SQS_MESSAGE_SIZE_LIMIT";
    public static final int ONE_KB = 1024;
    /**
     * 256 * 1024 = 262144 bytes.
     */
    public static final int JOBS_SQS_MESSAGE_DEFAULT_SIZE_LIMIT = 256 * 1024;

    public static final String MARIADB = "mariadb";

    public static final String MYSQL = "mysql";

    private String adminDBType = null;
    private String reportsDBType = null;
    private String metadataDBType = null;
    private ResourceBundle adminQueryResource = null;
    private ResourceBundle reportsQueryResource = null;
    private ResourceBundle metadataQueryResource = null;

    public String getAdminDBType() {
        // Lower-cased so the bundle name built from it is, for example, "mysql_queries".
        if (adminDBType == null)
            adminDBType = ConfigUtility.getServerConsoleProperty(ADMINDB_DBTYPE).toLowerCase();
        return adminDBType;
    }

    public String getReportsDBType() {
        if (reportsDBType == null) {
            reportsDBType = ConfigUtility.getServerConsoleProperty(REPORTSDB_DBTYPE).toLowerCase();
            // A MariaDB reports store is treated as MySQL, so it loads the "mysql_queries" bundle.
            if (MARIADB.equalsIgnoreCase(reportsDBType)) {
                reportsDBType = MYSQL;
            }
        }
        return reportsDBType;
    }

    public String getMetadataDBType() {
        if (metadataDBType == null)
            metadataDBType = ConfigUtility.getServerConsoleProperty(METADATADB_DBTYPE);
        return metadataDBType;
    }

    public ResourceBundle getAdminQueryResource() {
        if (adminQueryResource == null)
            adminQueryResource = ResourceBundle.getBundle(getAdminDBType() + "_queries");
        return adminQueryResource;
    }

    public ResourceBundle getReportsQueryResource() {
        if (reportsQueryResource == null)
            reportsQueryResource = ResourceBundle.getBundle(getReportsDBType() + "_queries");
        return reportsQueryResource;
    }

    /**
     * A blank metadata type returns the reports bundle and is checked again on every call; only a
     * non-blank type fills the cached field.
     */
    public ResourceBundle getMatadataQueryResource() {
        String dbType = getMetadataDBType();
        if (StringUtils.isBlank(dbType)) {
            return getReportsQueryResource();
        }
        if (metadataQueryResource == null)
            metadataQueryResource = ResourceBundle.getBundle(dbType + "_queries");
        return metadataQueryResource;
    }
}
