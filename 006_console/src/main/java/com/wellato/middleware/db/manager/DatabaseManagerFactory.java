package com.wellato.middleware.db.manager;

/**
 * Holds the server's {@link DatabaseManager}.
 */
public final class DatabaseManagerFactory {

    private static DatabaseManager databaseManager;

    private DatabaseManagerFactory() {
    }

    /**
     * Makes the database manager, which finds the data sources in JNDI.
     */
    public static synchronized void initialize() {
        databaseManager = new JndiDatabaseManager();
    }

    /**
     * @return the database manager, made on first use if {@link #initialize()} has not run
     */
    public static synchronized DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            initialize();
        }
        return databaseManager;
    }
}
