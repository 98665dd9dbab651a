package com.solvavo.middleware.connectors.dataadapter;

/**
 * The storage database of the object services, as configured: its type, JDBC URL, user and
 * password.
 */
public class StorageDatabaseDetails {

    private final String databaseType;
    private final String url;
    private final String user;
    private final String password;

    public StorageDatabaseDetails(final String databaseType, final String url, final String user,
            final String password) {
        this.databaseType = databaseType;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
