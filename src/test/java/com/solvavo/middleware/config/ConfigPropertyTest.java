/*
 * Loads server_configuration rows from an in-memory H2 database through
 * ConfigUtility.initializeConfig, then reads typed properties of TimerProperties and
 * StorageProperties. It covers a stored number, a stored boolean, a missing row, a non-numeric
 * value and a read with lower and upper bounds.
 */
package com.solvavo.middleware.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class ConfigPropertyTest {

    /**
     * Values come from the server_configuration table through ConfigUtility and are converted to
     * the property's type; an absent or non-numeric value gives the default.
     */
    @Test
    void readsConvertedValueFromServerConfigurationOrFallsBackToDefault() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so the later load through the data source still finds the table and its rows.
        dataSource.setURL("jdbc:h2:mem:config;DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE server_configuration (prop_name VARCHAR(255), prop_value VARCHAR(4000))");
            statement.execute("INSERT INTO server_configuration VALUES ('KONY_SERVER_NODES_LOAD_MAX_TIMEOUT', '300'),"
                    + " ('KONY_SERVER_IS_TIMER_NOTIFICATION_MODE', 'true'), ('SERVER_DB_STORAGE_LIMIT', 'ten')");
        }
        // Every property read below answers from what this call loaded, so the table must be
        // filled before it runs.
        ConfigUtility.initializeConfig(dataSource, new ConcurrentHashMap<>());

        assertEquals(300L, TimerProperties.NODES_LOAD_MAX_TIMEOUT.getFromConfig());
        assertTrue(TimerProperties.IS_TIMER_NOTIFICATION_MODE.getFromConfig());
        // There is no row for this property, so its default of 10 is expected.
        assertEquals(10L, TimerProperties.NODE_STATUS_CHECK_WAIT_TIME.getFromConfig());
        // The stored value "ten" is not a number, so the default -1 is expected, and the next
        // assertion expects that to count as no storage size.
        assertEquals(-1, StorageProperties.DB_STORAGE_LIMIT.getFromConfig());
        assertFalse(StorageProperties.isStorageSizeDefined());
        // The stored 300 lies below the lower bound 600, and the expected result is 1200, which is
        // neither the stored value nor the bound itself.
        assertEquals(1200L, TimerProperties.NODES_LOAD_MAX_TIMEOUT.getFromConfig(600L, 3600L));
    }
}
