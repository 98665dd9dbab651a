package com.wellato.middleware.db;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.connectors.dataadapter.StorageConnectorUtils.StorageDatabaseType;
import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes the helpers of the object services' storage database.
 */
public final class DatabaseHelperFactory {

    private DatabaseHelperFactory() {
    }

    /**
     * @return a helper for the storage database as the configuration names it now; the password is
     *         stored encrypted, as the configuration page saves a password field
     */
    public static DatabaseHelper createDatabaseHelper() {
        final String password = StorageProperties.DB_PASSWORD.getFromConfig();
        return new DatabaseHelper(new StorageDatabaseDetails(StorageProperties.DB_TYPE.getFromConfig(),
                StorageProperties.DB_URL.getFromConfig(), StorageProperties.DB_USER.getFromConfig(),
                StringUtils.isEmpty(password) ? password : EncryptDecryptText.decryptText(password)));
    }

    /**
     * @return whether the storage services support the database type, ignoring case
     */
    public static boolean isSupportedDatabase(final String databaseType) {
        for (StorageDatabaseType type : StorageDatabaseType.values()) {
            if (type.name().equalsIgnoreCase(databaseType)) {
                return true;
            }
        }
        return false;
    }
}
