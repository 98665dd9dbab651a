package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the storage database.
 * Each name is the property's key in the server_configuration table.
 */
public final class StorageProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * The type of the storage database, for example mysql.
     */
    public static final StorageProperties<String> DB_TYPE = new StorageProperties<>(
            "storage_database_type", String.class, "mysql");

    /**
     * The JDBC URL of the storage database server.
     */
    public static final StorageProperties<String> DB_URL = new StorageProperties<>(
            "storage_database_url", String.class, "");

    /**
     * The user the storage database is reached with.
     */
    public static final StorageProperties<String> DB_USER = new StorageProperties<>(
            "storage_database_user", String.class, "");

    /**
     * The password of that user.
     */
    public static final StorageProperties<String> DB_PASSWORD = new StorageProperties<>(
            "storage_database_password", String.class, "");

    /**
     * The storage size limit; -1 when none is set.
     */
    public static final StorageProperties<Integer> DB_STORAGE_LIMIT = new StorageProperties<>(
            "SERVER_DB_STORAGE_LIMIT", Integer.class, -1);

    /**
     * @return whether a valid storage size limit is configured
     */
    public static boolean isStorageSizeDefined() {
        return DB_STORAGE_LIMIT.validateConfig();
    }

    private StorageProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
