package com.wellato.console.storage.data;

import com.wellato.middleware.db.DatabaseHelper;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.solvavo.middleware.connectors.dataadapter.StorageConnectorUtils;

/**
 * This Factory class creates the DataImportExporter object based on the configured database type. Currently it
 * supports only mysql database type
 * 
 */
public final class DataImportExporterFactory {
    /**
     * Creates a new DatabaseHelper on each call. Only the mysql type, compared ignoring case, is
     * supported; any other type, null included, throws IllegalArgumentException.
     */
    public static DataImportExporter getDBDataImportExporterInstance() {
        DatabaseHelper dbHelper = DatabaseHelperFactory.createDatabaseHelper();
        String type = dbHelper.getDatabaseType();
        if (StorageConnectorUtils.StorageDatabaseType.mysql.name().equalsIgnoreCase(type)) {
            return new MySQLDataImportExporter(dbHelper);
        } else {
            throw new IllegalArgumentException("configured database type not supported for storage service");
        }
    }

	private DataImportExporterFactory() {
	}
}
