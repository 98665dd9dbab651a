package com.wellato.middleware.db;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;

/**
 * Flyway migrations on a database of the server's own (such as the admin database).
 */
public final class DatabaseMigrationHelper {

    private static final Logger LOGGER = Logger.getLogger(DatabaseMigrationHelper.class);

    private DatabaseMigrationHelper() {
    }

    /**
     * Applies the Flyway scripts of the folder to the schemas.
     *
     * @param componentProperties Flyway settings (flyway.* names), or null for none
     * @param baselineOnMigrate whether a schema that has tables but no history is taken as
     *        baseline instead of failing
     * @param schemaNames the schemas; the first holds Flyway's history table
     */
    public static void executeFlywayMigrate(final DataSource dataSource, final String scriptsPath,
            final Map<String, String> componentProperties, final boolean baselineOnMigrate,
            final String... schemaNames) {
        FluentConfiguration configuration = Flyway.configure();
        if (componentProperties != null) {
            configuration = configuration.configuration(componentProperties);
        }
        final Flyway flyway = configuration.dataSource(dataSource).schemas(schemaNames)
                .locations("filesystem:" + scriptsPath).baselineOnMigrate(baselineOnMigrate).load();
        final int applied = flyway.migrate().migrationsExecuted;
        LOGGER.I().infoLog(Logger.T, "{} migrations applied to {}", applied, String.join(",", schemaNames));
    }
}
