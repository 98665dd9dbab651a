package com.solvavo.middleware.timer;

import com.solvavo.middleware.common.TimerProperties;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Runs the server timers by name: a scheduled timer runs at once, then every
 * {@link TimerProperties#TIMER_INTERVAL} seconds after the end of its last run, until it is
 * stopped.
 */
public final class KonyTimerScheduler {

    private static final Logger LOGGER = Logger.getLogger(KonyTimerScheduler.class);

    private static final KonyTimerScheduler INSTANCE = new KonyTimerScheduler();

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1,
            new BasicThreadFactory.Builder().namingPattern("kony-timer-%d").daemon(true).build());

    private final Map<String, ScheduledFuture<?>> timers = new ConcurrentHashMap<>();

    private KonyTimerScheduler() {
    }

    public static KonyTimerScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the timer under the name, in place of a timer scheduled before under that name.
     */
    public void scheduleTimer(final String timerName, final AbstractKonyTimer timer) {
        final long interval = TimerProperties.TIMER_INTERVAL.getFromConfig();
        final ScheduledFuture<?> previous = timers.put(timerName,
                executor.scheduleWithFixedDelay(() -> runTimer(timerName, timer), 0, interval, TimeUnit.SECONDS));
        if (previous != null) {
            previous.cancel(false);
        }
        LOGGER.I().infoLog(Logger.T, "Timer [{}] scheduled every {} s", timerName, interval);
    }

    /**
     * Stops the timer of that name; a run in progress completes.
     */
    public void stopTimer(final String timerName) {
        final ScheduledFuture<?> future = timers.remove(timerName);
        if (future != null) {
            future.cancel(false);
            LOGGER.I().infoLog(Logger.T, "Timer [{}] stopped", timerName);
        }
    }

    /**
     * A failing run is logged; it does not stop the later runs.
     */
    private static void runTimer(final String timerName, final AbstractKonyTimer timer) {
        try {
            timer.performTimerUpdateTask();
        } catch (RuntimeException e) {
            LOGGER.E().errorLog(Logger.T, "Timer [{}] run failed", timerName, e);
        }
    }
}
