package com.wellato.mobilefabric.config;

import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;

public final class ConfigurationHelper {
    
    private static final Logger LOGGER = Logger.getLogger(ConfigurationHelper.class);
    
    /**
     * Method for inserting the provided configuration at the start of the composite configuration's list, so that
     * its entries take priority over all existing configurations.
     * 
     * @param config
     *            composite configuration existing class
     * @param configToAdd
     *            configuration to add at start of configuration collection
     */
    public static void insertAtStart(CompositeConfiguration config, AbstractConfiguration configToAdd) {
        // Every entry but the last is taken off and re-added after configToAdd; the last entry
        // stays where it is and is never moved.
        int configSize = config.getNumberOfConfigurations();
        List<Configuration> tempList = new ArrayList<>(configSize);
        // This always reads index 0 because each removal shifts the rest down. With [A, B, M] it
        // removes A and then B, leaving [M]. An empty or single-entry composite skips the loop.
        for (int i = 1; i < configSize; i++) {
            Configuration aConf = config.getConfiguration(0);
            tempList.add(aConf);
            config.removeConfiguration(aConf);
        }
        config.addConfiguration(configToAdd);
        // Re-adding in the original order keeps A ahead of B, so configToAdd is the only entry
        // whose place changes.
        tempList.forEach(c -> {
            config.addConfiguration(c);
        });
    }
    
    /**
     * Method for getting cached database based configuration stored in fabric
     * 
     * @param connection
     *            database connection
     * @param tableName
     *            configuration table name existing in database
     * @param keyColumn
     *            key column name existing in configuration table
     * @param valueColumn
     *            value column name existing in configuration table
     * @return cached database based configuration stored in fabric
     */
    public static AbstractConfiguration getCachedDatabaseConfiguration(Connection connection, String tableName,
            String keyColumn, String valueColumn) {
        String stmtStr = String.format("SELECT %s, %s FROM %s", keyColumn, valueColumn, tableName);
        Map<String, Object> map = new HashMap<>();
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(stmtStr);) {
            while (rs.next()) {
                // When a key appears in several rows, the value from the last row read is kept.
                map.put(rs.getString(keyColumn), rs.getObject(valueColumn));
            }
        } catch (SQLException e) {
            // On failure the rows read so far are still returned, possibly none, so callers get an
            // empty or partial configuration rather than an exception.
            LOGGER.E().errorLog(Logger.T, "Failed to read properties from table: {}", tableName);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        // Values are read once here; later changes to the table are not seen by the returned
        // configuration.
        return new MapConfiguration(map);
    }
    
    private ConfigurationHelper() {

    }
}
