package com.solvavo.middleware.timer;

import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.SQLException;

/**
 * A server timer, run by {@link KonyTimerScheduler}. Each run, once an environment is registered,
 * reads the configuration again from the database and loads the tenants again, so changes made
 * through the console reach this server.
 */
public abstract class AbstractKonyTimer {

    private static final Logger LOGGER = Logger.getLogger(AbstractKonyTimer.class);

    private final EnvironmentConfigBean environmentConfigBean;

    private final WritableTenantEnvManager<?> tenantEnvManager;

    protected AbstractKonyTimer(final EnvironmentConfigBean environmentConfigBean,
            final WritableTenantEnvManager<?> tenantEnvManager) {
        this.environmentConfigBean = environmentConfigBean;
        this.tenantEnvManager = tenantEnvManager;
    }

    public void performTimerUpdateTask() {
        try {
            if (!isEnvironmentRegistered(environmentConfigBean)) {
                LOGGER.D().debugLog(Logger.T, "No environment registered; timer run skipped");
                return;
            }
            DBConfigSubject.getInstance().reloadDatabaseProperties(environmentConfigBean);
            tenantEnvManager.initialize();
        } catch (SQLException | TenantException e) {
            LOGGER.E().errorLog(Logger.T, "Timer run failed", e);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Checking the registered environment failed", e);
        }
    }

    /**
     * @return whether the server is registered with an environment
     */
    public abstract boolean isEnvironmentRegistered(EnvironmentConfigBean bean) throws Exception;
}
