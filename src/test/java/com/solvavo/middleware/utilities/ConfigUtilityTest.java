/*
 * Loads server_configuration rows from a MariaDB database into the property map of DBConfigSubject
 * through ConfigUtility.initializeConfig, and reads them back with ConfigUtility.getProperty. The
 * second test changes rows and reloads through DBConfigSubject. It expects ConfigUtility to answer
 * with the new values and a registered observer to be told once, with the changed keys.
 */
package com.solvavo.middleware.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.wellato.api.gateway.util.ServiceType;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

class ConfigUtilityTest {

    /**
     * prop_name is the primary key, so each property has one row, and the UPDATE in the reload
     * test changes it in place.
     */
    private static final String TABLE = "CREATE TABLE server_configuration (prop_name VARCHAR(255) PRIMARY KEY,"
            + " prop_value VARCHAR(4000))";

    /** The console's startup: the server_configuration rows of the admin database become the runtime configuration. */
    @Test
    void initializeConfigReadsServerConfigurationFromMariaDb() throws Exception {
        DataSource admin = MariaDbTestDatabase.create("foundation_config", TABLE,
                "INSERT INTO server_configuration VALUES ('KONY_SERVER_LOG_LEVEL', 'DEBUG'), ('storage_database_type', NULL)");

        // The map of DBConfigSubject is passed in, so what ConfigUtility reads is the same map a
        // later reload through DBConfigSubject replaces.
        ConfigUtility.initializeConfig(admin, DBConfigSubject.getInstance().getAllProperties());

        assertEquals("DEBUG", ConfigUtility.getProperty("KONY_SERVER_LOG_LEVEL"));
        // A NULL value in the table is treated like an absent one, so the default "mysql" is
        // returned.
        assertEquals("mysql", ConfigUtility.getProperty("storage_database_type", "mysql"));
        // A key with no row gives null when no default is passed.
        assertNull(ConfigUtility.getProperty("KONY_SERVER_CACHE_TYPE"));
    }

    /** A reload through DBConfigSubject changes what ConfigUtility answers and tells observers what changed. */
    @Test
    void reloadUpdatesTheLiveConfigurationAndTellsObservers() throws Exception {
        DataSource admin = MariaDbTestDatabase.create("foundation_reload", TABLE,
                "INSERT INTO server_configuration VALUES ('A', '1'), ('B', '2')");
        ConfigUtility.initializeConfig(admin, DBConfigSubject.getInstance().getAllProperties());
        List<Set<String>> told = new ArrayList<>();
        // Each notification passes a set of keys, and told keeps those sets in order.
        DBConfigSubject.getInstance().registerObserver(told::add);
        try (Connection connection = admin.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("UPDATE server_configuration SET prop_value = '3' WHERE prop_name = 'B'");
            statement.execute("INSERT INTO server_configuration VALUES ('C', '4')");
        }

        // The reload reads the admin database again through the bean, so the table changes above
        // must be made before this call.
        DBConfigSubject.getInstance().reloadDatabaseProperties(new EnvironmentConfigBean(admin, ServiceType.INTEGRATION));

        assertEquals("3", ConfigUtility.getProperty("B"));
        assertEquals("4", ConfigUtility.getProperty("C"));
        // Keys an earlier test of the run left in the shared configuration may be told as removed too.
        assertEquals(1, told.size());
        // B changed and C was added, while A kept its value and must not be reported.
        assertTrue(told.get(0).containsAll(Set.of("B", "C")) && !told.get(0).contains("A"), told.toString());
    }
}
