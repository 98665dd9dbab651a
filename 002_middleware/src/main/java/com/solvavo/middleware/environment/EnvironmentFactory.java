package com.solvavo.middleware.environment;

import com.solvavo.middleware.environment.impl.AmazonMobileFabricEnvironment;
import com.solvavo.middleware.environment.impl.DefaultEnvironment;
import com.solvavo.middleware.environment.impl.OnPremMobileFabricEnvironment;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds the environment of this server: a server in the cloud (the CLOUD_MODE system property) runs in
 * the cloud environment; on premise it is built from the admin database: a server registered with a
 * Mobile Fabric environment (a row in {@code server_environment}) runs in an on-premise Mobile
 * Fabric environment, any other in the default one.
 */
public final class EnvironmentFactory {

    private static final Logger LOGGER = Logger.getLogger(EnvironmentFactory.class);

    private static final String REGISTERED_ENVIRONMENT_QUERY = "SELECT COUNT(*) FROM server_environment";

    private static volatile Environment environment;

    // Set while the admin database cannot be read, so that the environment is built again on next use.
    private static volatile EnvironmentConfigBean unreadConfigBean;

    private EnvironmentFactory() {
    }

    /**
     * @return the environment, or null before one is built, or an unheld default one while the admin
     *         database cannot be read
     */
    public static Environment getEnvironment() {
        final EnvironmentConfigBean configBean = unreadConfigBean;
        return environment == null && configBean != null ? getEnvironmentInstance(configBean) : environment;
    }

    public static void setEnvironment(final Environment environmentToUse) {
        environment = environmentToUse;
    }

    /**
     * Builds the environment from the admin database unless one is held already.
     *
     * @return the environment held, or an unheld default one while the admin database cannot be read
     */
    public static synchronized Environment getEnvironmentInstance(final EnvironmentConfigBean configBean) {
        if (environment == null) {
            final Environment built;
            try {
                built = isCloudMode() ? new AmazonMobileFabricEnvironment()
                        : isEnvironmentRegistered(configBean) ? new OnPremMobileFabricEnvironment() : new DefaultEnvironment();
            } catch (IllegalStateException e) {
                unreadConfigBean = configBean;
                return new DefaultEnvironment();
            }
            unreadConfigBean = null;
            environment = built;
            LOGGER.D().debugLog(Logger.T, "Environment built: {}", environment.getClass().getSimpleName());
        }
        return environment;
    }

    /**
     * @return whether the server runs in the cloud: the CLOUD_MODE system property is "true" or "yes"
     */
    private static boolean isCloudMode() {
        final String cloudMode = System.getProperty("CLOUD_MODE");
        return "true".equalsIgnoreCase(cloudMode) || "yes".equalsIgnoreCase(cloudMode);
    }

    private static boolean isEnvironmentRegistered(final EnvironmentConfigBean configBean) {
        try (Connection connection = configBean.getDataSource().getConnection();
                PreparedStatement statement = connection.prepareStatement(REGISTERED_ENVIRONMENT_QUERY);
                ResultSet rows = statement.executeQuery()) {
            return rows.next() && rows.getInt(1) > 0;
        } catch (SQLException e) {
            LOGGER.E().errorLog(Logger.T, "Reading the registered environment failed", e);
            throw new IllegalStateException("Reading the registered environment failed", e);
        }
    }
}
