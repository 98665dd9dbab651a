/*
 * Schedules an AbstractKonyTimer under a path with KonyTimerScheduler and counts how often its
 * tenant manager is initialized. It then stops the timer and checks that no more runs follow. It
 * also checks that a row of the MariaDB server_configuration table has reached DBConfigSubject.
 * The interval is set through the unit-test hook of TimerProperties and is cleared after each
 * test.
 */
package com.solvavo.middleware.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.MariaDbTestDatabase;
import com.wellato.api.gateway.util.ServiceType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KonyTimerSchedulerTest {

    @AfterEach
    void clearInterval() {
        // Clearing after each test keeps the short interval from carrying over into other tests
        // that read TIMER_INTERVAL.
        TimerProperties.TIMER_INTERVAL.clearValueForUnitTest();
    }

    /**
     * A scheduled timer runs at once and then every interval: each run of a registered server reads
     * the configuration again and reloads the tenants. Once stopped it runs no more.
     */
    @Test
    void scheduledTimerRunsRepeatedlyUntilStopped() throws Exception {
        TimerProperties.TIMER_INTERVAL.setValueForUnitTest(1L);
        EnvironmentConfigBean bean = new EnvironmentConfigBean(MariaDbTestDatabase.create("foundation_timer",
                "CREATE TABLE server_configuration (prop_name VARCHAR(255), prop_value VARCHAR(4000))",
                "INSERT INTO server_configuration VALUES ('KONY_SERVER_TIMER_SEEN', 'yes')"), ServiceType.INTEGRATION);
        AtomicInteger loads = new AtomicInteger();
        // Waiting for two runs shows that the timer repeats, not only that it runs once when it is
        // scheduled.
        CountDownLatch twoRuns = new CountDownLatch(2);
        AbstractKonyTimer timer = new AbstractKonyTimer(bean, new WritableTenantEnvManager<Object>() {
            @Override
            public void initialize() {
                loads.incrementAndGet();
                twoRuns.countDown();
            }

            @Override
            public ReadableTenantEnvManager<Object> getReadableTenantEnvManager() {
                // Only initialize is counted, so the readable manager is not needed.
                return null;
            }
        }) {
            @Override
            public boolean isEnvironmentRegistered(EnvironmentConfigBean configBean) {
                // Only this bean counts as registered, so each run takes the path for a registered
                // server.
                return configBean == bean;
            }
        };

        KonyTimerScheduler.getInstance().scheduleTimer("/admin", timer);
        // The wait is capped at five seconds, and a false result means the timer did not run twice
        // in that time.
        assertTrue(twoRuns.await(5, TimeUnit.SECONDS));
        KonyTimerScheduler.getInstance().stopTimer("/admin");
        int loadsWhenStopped = loads.get();
        // The 1.5-second wait gives a schedule that is still running time to run again and change
        // the count.
        Thread.sleep(1500);

        assertEquals(loadsWhenStopped, loads.get());
        // The row inserted at setup is expected among the properties that the timer's runs load
        // into DBConfigSubject.
        assertEquals("yes", DBConfigSubject.getInstance().getAllProperties().get("KONY_SERVER_TIMER_SEEN"));
    }
}
