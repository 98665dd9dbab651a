package com.solvavo.middleware.utilities;

import com.wellato.middleware.db.manager.DatabaseManager;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Helpers for the admin database: its manager, its type and the gzip content it stores.
 */
public final class DBUtils {

    /** The content type marking stored content as gzip-compressed. */
    public static final String GZIP_CONTENT_TYPE = "gzipdata";

    private static final String ADMIN_DB_TYPE_PROPERTY = "admindb.dbtype";

    private DBUtils() {
    }

    /**
     * Looks up the admin and reports data sources named in the server-console properties.
     */
    public static void initDatabaseManager() {
        DatabaseManagerFactory.initialize();
    }

    /**
     * @return the gzip-compressed content of the blob, or null for a null or empty blob
     */
    public static byte[] compress(final Blob blob) throws SQLException {
        return blob == null ? null : CompressDecompressUtil.compress(blob.getBytes(1, (int) blob.length()));
    }

    /**
     * @param contentType {@value #GZIP_CONTENT_TYPE} for gzip content; content of another type is
     *        returned as stored
     * @return the content of the blob, or null for a null blob
     */
    public static byte[] uncompress(final Blob blob, final String contentType) throws SQLException {
        if (blob == null) {
            return null;
        }
        final byte[] content = blob.getBytes(1, (int) blob.length());
        return GZIP_CONTENT_TYPE.equals(contentType) ? CompressDecompressUtil.decompress(content) : content;
    }

    public static boolean isDB2() {
        return "db2".equals(getAdminDatabaseType());
    }

    public static boolean isOracle() {
        return "oracle".equals(getAdminDatabaseType());
    }

    /**
     * DB2 truncates a table only with IMMEDIATE; other databases take the statement as it is.
     *
     * @param truncateSQL a TRUNCATE TABLE statement
     */
    public static String getDbSpecificTruncateSQL(final String truncateSQL) {
        return isDB2() ? truncateSQL + " IMMEDIATE" : truncateSQL;
    }

    /**
     * @return the admin database type of the server-console properties, else the type the admin
     *         data source reports
     */
    private static String getAdminDatabaseType() {
        final String dbType = ConfigUtility.getServerConsoleProperty(ADMIN_DB_TYPE_PROPERTY);
        if (dbType != null) {
            return dbType.toLowerCase();
        }
        final DatabaseManager databaseManager = DatabaseManagerFactory.getDatabaseManager();
        return databaseManager.getDatabaseType(databaseManager.getAdminDataSource());
    }
}
