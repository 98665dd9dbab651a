package com.wellato.middleware.db;

import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.connectors.dataadapter.StorageConnectorUtils;
import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.Flyway;

/**
 * The storage database of the object services: one schema per published object service, made and
 * migrated with the service's Flyway scripts when the service is published.
 */
public class DatabaseHelper {

    private static final Logger LOGGER = Logger.getLogger(DatabaseHelper.class);

    /** Settings whose names start so configure the Flyway migrations. */
    private static final String FLYWAY_PROPERTY_PREFIX = "flyway.";

    private final StorageDatabaseDetails storageDatabaseDetails;

    DatabaseHelper(final StorageDatabaseDetails storageDatabaseDetails) {
        this.storageDatabaseDetails = storageDatabaseDetails;
    }

    public String getDatabaseType() {
        return storageDatabaseDetails.getDatabaseType();
    }

    public StorageDatabaseDetails getStorageDatabaseDetails() {
        return storageDatabaseDetails;
    }

    /**
     * @return the short names (dbtype, url, user) of the storage settings that are not set
     */
    public List<String> getMissingFields() {
        final List<String> missingFields = new ArrayList<>();
        if (StringUtils.isBlank(storageDatabaseDetails.getDatabaseType())) {
            missingFields.add("dbtype");
        }
        if (StringUtils.isBlank(storageDatabaseDetails.getUrl())) {
            missingFields.add("url");
        }
        if (StringUtils.isBlank(storageDatabaseDetails.getUser())) {
            missingFields.add("user");
        }
        return missingFields;
    }

    /**
     * @return a new connection to the storage database server
     * @throws IllegalArgumentException if the storage database type is not supported
     * @throws SQLException if the server cannot be reached with the settings
     */
    public Connection getDatabaseConnection() throws SQLException {
        if (!DatabaseHelperFactory.isSupportedDatabase(storageDatabaseDetails.getDatabaseType())) {
            throw new IllegalArgumentException(
                    "Storage database type not supported: " + storageDatabaseDetails.getDatabaseType());
        }
        return DriverManager.getConnection(storageDatabaseDetails.getUrl(), storageDatabaseDetails.getUser(),
                storageDatabaseDetails.getPassword());
    }

    /**
     * @return the name of the schema of an object service: the service name, '_' and the first part
     *         of the environment guid
     */
    public String getStorageDatabaseName(final String appId, final String envGuid) {
        return appId + "_" + StorageConnectorUtils.getFirstPartFromEnvGUID(envGuid);
    }

    /**
     * Makes the schema unless it exists. On MySQL a schema is a database and needs no user of its
     * own, so the password is not used.
     */
    public void createDatabase(final String schemaName, final String password) throws SQLException {
        execute("CREATE DATABASE IF NOT EXISTS " + quote(schemaName));
        LOGGER.I().infoLog(Logger.T, "Storage schema {} ready", schemaName);
    }

    /**
     * Drops the schema and all its data, if it exists.
     */
    public void deleteDatabase(final String schemaName) throws SQLException {
        execute("DROP DATABASE IF EXISTS " + quote(schemaName));
        LOGGER.I().infoLog(Logger.T, "Storage schema {} dropped", schemaName);
    }

    /**
     * @return the Flyway settings of the configuration: the properties named flyway.*
     */
    public Map<String, String> getComponentProperties() {
        final Map<String, String> componentProperties = new HashMap<>();
        DBConfigSubject.getInstance().getAllProperties().forEach((name, value) -> {
            if (name.startsWith(FLYWAY_PROPERTY_PREFIX)) {
                componentProperties.put(name, value);
            }
        });
        return componentProperties;
    }

    /**
     * Applies the Flyway scripts of the folder to the schemas.
     *
     * @param scriptsPath the folder of the scripts
     * @param schemaNames the schemas; the first holds Flyway's history table
     * @param componentProperties Flyway settings (flyway.* names)
     * @param baselineOnMigrate whether a schema that has tables but no history is taken as
     *        baseline instead of failing
     */
    public void executeDatabaseMigrationScripts(final String scriptsPath, final String[] schemaNames,
            final Map<String, String> componentProperties, final boolean baselineOnMigrate) {
        final Flyway flyway = Flyway.configure().configuration(componentProperties)
                .dataSource(storageDatabaseDetails.getUrl(), storageDatabaseDetails.getUser(),
                        storageDatabaseDetails.getPassword())
                .schemas(schemaNames).locations("filesystem:" + scriptsPath).baselineOnMigrate(baselineOnMigrate)
                .load();
        final int applied = flyway.migrate().migrationsExecuted;
        LOGGER.I().infoLog(Logger.T, "{} migrations applied to {}", applied, String.join(",", schemaNames));
    }

    private void execute(final String sql) throws SQLException {
        try (Connection connection = getDatabaseConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Quotes a MySQL identifier; a backtick in the name is doubled.
     */
    private static String quote(final String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }
}
