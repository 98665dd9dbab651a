/*
 * Creates a storage schema on a local MariaDB with DatabaseHelper, applies a Flyway script from a
 * temp folder, checks that the table exists, and then drops the schema. The connection settings go
 * in through StorageProperties' unit-test setters. They are cleared after each test so no other
 * test inherits them.
 */
package com.wellato.middleware.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseHelperTest {

    @AfterEach
    void clearSettings() {
        StorageProperties.DB_URL.clearValueForUnitTest();
        StorageProperties.DB_USER.clearValueForUnitTest();
        StorageProperties.DB_PASSWORD.clearValueForUnitTest();
    }

    /** Publishing an object service: its storage schema is made, its Flyway scripts applied, and it is dropped again. */
    @Test
    void storageSchemaIsCreatedMigratedAndDropped(@TempDir Path scripts) throws Exception {
        // The URL names no schema, so the helper connects at server level, where it can create and
        // drop schemas.
        StorageProperties.DB_URL.setValueForUnitTest("jdbc:mariadb://127.0.0.1:3306/");
        StorageProperties.DB_USER.setValueForUnitTest("mftest");
        // stored encrypted, as the configuration page stores a password field (with the run's key, or one of this test)
        if (ConfigUtility.getServerConsoleProperty(EncryptDecryptText.ENCRYPTION_KEY_PROPERTY) == null) {
            ConfigUtility.setServerConsoleProperty(EncryptDecryptText.ENCRYPTION_KEY_PROPERTY, "test-key");
        }
        // The key must exist before encryptText runs, which is why the key check comes first.
        StorageProperties.DB_PASSWORD.setValueForUnitTest(EncryptDecryptText.encryptText("mftest"));
        // The V1__ prefix is Flyway's versioned-migration naming, so this script runs as version
        // 1.
        Files.writeString(scripts.resolve("V1__orders.sql"), "CREATE TABLE orders (id INT PRIMARY KEY);");
        DatabaseHelper helper = DatabaseHelperFactory.createDatabaseHelper();
        // The name is the service name joined to the id's first hyphen-separated part: "Orders"
        // and "5c7e-4411-99" give "Orders_5c7e".
        String schema = helper.getStorageDatabaseName("Orders", "5c7e-4411-99");
        assertEquals("Orders_5c7e", schema);

        // Dropping first removes a schema left by an earlier run. The test relies on this call not
        // failing when the schema is absent.
        helper.deleteDatabase(schema);
        helper.createDatabase(schema, helper.getStorageDatabaseDetails().getPassword());
        // The folder path gets a trailing slash because it is passed as a string prefix.
        helper.executeDatabaseMigrationScripts(scripts + "/", new String[] { schema }, Map.of(), true);

        try (Connection connection = helper.getDatabaseConnection();
                ResultSet tables = connection.getMetaData().getTables(schema, null, "orders", null)) {
            // If no table row is found, null is compared, so the assertion fails and names the
            // missing table.
            assertEquals("orders", tables.next() ? tables.getString("TABLE_NAME") : null);
        }
        helper.deleteDatabase(schema);
        try (Connection connection = helper.getDatabaseConnection();
                PreparedStatement query = connection.prepareStatement(
                        "SELECT schema_name FROM information_schema.schemata WHERE schema_name = ?")) {
            query.setString(1, schema);
            try (ResultSet schemas = query.executeQuery()) {
                // Once the schema is dropped, information_schema must no longer list it.
                assertFalse(schemas.next());
            }
        }
    }
}
