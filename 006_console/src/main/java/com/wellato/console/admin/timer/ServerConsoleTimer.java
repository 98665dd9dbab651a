/*
 * Spring timer bean whose update task never runs twice at once: a call that arrives while a run is
 * in progress returns at once instead of waiting. Any error thrown by the inherited task is logged
 * and swallowed, so it never reaches the caller. Whether the environment is registered is decided
 * only by MobFabEnvService.
 */
package com.wellato.console.admin.timer;

import com.wellato.console.admin.service.MobFabEnvService;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.AbstractKonyTimer;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("serverConsoleTimer")
public class ServerConsoleTimer extends AbstractKonyTimer {
    private static final Logger LOGGER = Logger.getLogger(ServerConsoleTimer.class);

    @Autowired
    private MobFabEnvService mobFabEnvService;

    /**
     * Set under the object lock and cleared in finally without it; volatile makes the clear
     * visible to the next caller's check.
     */
    private volatile boolean timerActive = false;

    @Autowired
    public ServerConsoleTimer(EnvironmentConfigBean bean, WritableTenantEnvManager<AppCache> writableTenantEnvMgr)
            throws SQLException {
        super(bean, writableTenantEnvMgr);
    }

    @Override
    public void performTimerUpdateTask() {
        synchronized (this) {
            if (timerActive)
                return;
            timerActive = true;
        }
        try {
            super.performTimerUpdateTask();
        } catch (Throwable e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred in Timer ", e);
        } finally {
            timerActive = false;
        }
    }

    @Override
    public boolean isEnvironmentRegistered(EnvironmentConfigBean bean) throws Exception {
        // Ignores the bean argument; any non-null registered environment counts as registered.
        return mobFabEnvService.getRegisteredEnvironment() != null ? true : false;
    }
}
