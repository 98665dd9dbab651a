package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.PropertiesHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * The configuration the server parts read. It holds two sets:
 * <ul>
 * <li>the server-console properties: the {@value #SERVER_CONSOLE_PROPERTIES_FILE} file in the
 * admin folder of the middleware home, plus values set at runtime;</li>
 * <li>the runtime configuration: the {@code server_configuration} table.</li>
 * </ul>
 * A name found in neither set is looked up in the system properties.
 */
public final class ConfigUtility {

    /** The server-console properties file in the admin folder. */
    private static final String SERVER_CONSOLE_PROPERTIES_FILE = "serverconsole.properties";

    private static final String SERVER_CONFIGURATION_QUERY = "SELECT prop_name, prop_value FROM server_configuration";

    private static final Properties SERVER_CONSOLE_PROPERTIES = new Properties();

    /** The runtime configuration; replaced by the map given to initializeConfig. */
    private static volatile Map<String, String> runtimeConfig = new ConcurrentHashMap<>();

    private ConfigUtility() {
    }

    /**
     * Loads the server-console properties file from the admin folder. A missing file adds
     * nothing.
     */
    public static void loadServerConsoleProperties() {
        SERVER_CONSOLE_PROPERTIES.putAll(PropertiesHelper
                .loadQuietlyFromFile(ConfigPathUtil.getAdminDirPath() + SERVER_CONSOLE_PROPERTIES_FILE));
    }

    public static String getServerConsoleProperty(final String name) {
        final String value = SERVER_CONSOLE_PROPERTIES.getProperty(name);
        return value != null ? value : System.getProperty(name);
    }

    public static String getServerConsoleProperty(final String name, final String defaultValue) {
        final String value = getServerConsoleProperty(name);
        return value != null ? value : defaultValue;
    }

    public static void setServerConsoleProperty(final String name, final String value) {
        SERVER_CONSOLE_PROPERTIES.setProperty(name, value);
    }

    /**
     * Makes the given map the runtime configuration and fills it with the rows of the
     * {@code server_configuration} table, so later changes made to that map are seen here. The map
     * must accept puts.
     *
     * @param dataSource the admin database
     * @param properties the map holding the runtime configuration
     * @throws SQLException if the table cannot be read
     */
    public static void initializeConfig(final DataSource dataSource, final Map<String, String> properties)
            throws SQLException {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement statement = connection.prepareStatement(SERVER_CONFIGURATION_QUERY);
                ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                final String value = rows.getString(2);
                if (value != null) {
                    properties.put(rows.getString(1), value);
                }
            }
        }
        runtimeConfig = properties;
    }

    public static String getProperty(final String name) {
        final String value = runtimeConfig.get(name);
        return value != null ? value : System.getProperty(name);
    }

    public static String getProperty(final String name, final String defaultValue) {
        final String value = getProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * @return the value read as a boolean, or the default if the property is blank or absent
     */
    public static boolean getBoolean(final String name, final boolean defaultValue) {
        final String value = getProperty(name);
        return StringUtils.isBlank(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * @return the value read as a long, or the default if the property is absent or not a number
     */
    public static long getLongProperty(final String name, final long defaultValue) {
        return NumberUtils.toLong(StringUtils.trim(getProperty(name)), defaultValue);
    }
}
