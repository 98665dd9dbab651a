/*
 * Holds the console's data source and app server type in static fields and builds the shared
 * Environment from that data source. initializeEnvironment stores the data source and asks
 * EnvironmentFactory for an integration-type environment. getEnv builds it lazily from the stored
 * data source, and reloadEnvironment clears the factory's instance before rebuilding.
 * setDataSource or initializeEnvironment must run before the first getEnv call.
 */
package com.wellato.console.utilities;

import com.wellato.admin.deployment.AppServerType;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.environment.EnvironmentFactory;

import javax.sql.DataSource;

public final class ServerConsoleEnvironment {

    private static final Logger LOGGER = Logger.getLogger(ServerConsoleEnvironment.class);
    private static DataSource dataSource = null;

    private static AppServerType appServerType = null;

    /**
     * The data source is stored first because the config bean reads it back through getDataSource.
     */
    public static void initializeEnvironment(DataSource dataSourceToUse) {
        LOGGER.D().debugLog(LOGGER.T, "Initializing the Environment Instance");
        setDataSource(dataSourceToUse);
        EnvironmentConfigBean configBean = new EnvironmentConfigBean(getDataSource(), ServiceType.INTEGRATION);
        EnvironmentFactory.getEnvironmentInstance(configBean);
    }

    /**
     * The lazy build reuses whatever data source was stored earlier, which is null if none was
     * set.
     */
    public static Environment getEnv() {
        if (EnvironmentFactory.getEnvironment() == null) {
            LOGGER.D().debugLog(LOGGER.T, "Environment is  null. So initializing new environment");
            initializeEnvironment(getDataSource());
        }
        return EnvironmentFactory.getEnvironment();
    }

    public static Environment reloadEnvironment() {
        LOGGER.D().debugLog(LOGGER.T, "Reloading the Environment Instance");
        // Cleared first, so initialization runs from the same empty state that getEnv checks for.
        EnvironmentFactory.setEnvironment(null);
        initializeEnvironment(getDataSource());
        return EnvironmentFactory.getEnvironment();
    }

    public static DataSource getDataSource() {
        return dataSource;
    }

    public static void setDataSource(DataSource dataSource) {
        ServerConsoleEnvironment.dataSource = dataSource;
    }

    public static AppServerType getAppServerType() {
        return appServerType;
    }

    public static void setAppServerType(AppServerType appServerType) {
        ServerConsoleEnvironment.appServerType = appServerType;
    }

    private ServerConsoleEnvironment() {
        //private constructor to prevent initialization. Since its utility class.
    }
}
