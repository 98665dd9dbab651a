package com.solvavo.middleware.config;

import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the rows of the {@code server_configuration} table (the map
 * {@link com.solvavo.middleware.utilities.ConfigUtility} reads) and tells its observers when they
 * are read again.
 */
public final class DBConfigSubject {

    /**
     * Told each time the properties are read again from the database.
     */
    public interface DBConfigObserver {
        /**
         * @param changedProperties the names of the properties added, changed or removed by the read
         */
        void onConfigReload(Set<String> changedProperties);
    }

    private static final Logger LOGGER = Logger.getLogger(DBConfigSubject.class);

    private static final String SERVER_CONFIGURATION_QUERY = "SELECT prop_name, prop_value FROM server_configuration";

    private static final DBConfigSubject INSTANCE = new DBConfigSubject();

    private final Map<String, String> allProperties = new ConcurrentHashMap<>();

    private final List<DBConfigObserver> observers = new CopyOnWriteArrayList<>();

    private DBConfigSubject() {
    }

    public static DBConfigSubject getInstance() {
        return INSTANCE;
    }

    public void registerObserver(final DBConfigObserver observer) {
        observers.add(observer);
    }

    /**
     * @return the live map of the properties; it accepts puts
     */
    public Map<String, String> getAllProperties() {
        return allProperties;
    }

    /**
     * Reads the {@code server_configuration} table of the bean's database into the properties and
     * then tells every observer which properties changed.
     *
     * @throws SQLException if the table cannot be read; the properties are then left as they were
     */
    public void reloadDatabaseProperties(final EnvironmentConfigBean configBean) throws SQLException {
        final Map<String, String> read = new HashMap<>();
        try (Connection connection = configBean.getDataSource().getConnection();
                PreparedStatement statement = connection.prepareStatement(SERVER_CONFIGURATION_QUERY);
                ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                final String value = rows.getString(2);
                if (value != null) {
                    read.put(rows.getString(1), value);
                }
            }
        }
        final Set<String> changed = new HashSet<>();
        for (Map.Entry<String, String> entry : read.entrySet()) {
            if (!Objects.equals(allProperties.put(entry.getKey(), entry.getValue()), entry.getValue())) {
                changed.add(entry.getKey());
            }
        }
        for (String name : allProperties.keySet()) {
            if (!read.containsKey(name)) {
                allProperties.remove(name);
                changed.add(name);
            }
        }
        LOGGER.D().debugLog(Logger.T, "Configuration read again, changed: {}", changed);
        for (DBConfigObserver observer : observers) {
            observer.onConfigReload(changed);
        }
    }
}
