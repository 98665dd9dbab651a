/*
 * Locates, reads and deletes the per-request log files of the service test API, each stored at
 * server log location/testapi/<name>.log. Deletions run on one shared daemon thread, three minutes
 * after the request by default, so a file stays readable briefly after the request ends and the
 * thread does not keep the JVM alive.
 */
package com.wellato.console.service.testtool;

import com.wellato.console.utilities.FileUtils;
import com.solvavo.middleware.config.LoggerProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public final class TestApiLogs {

    public static final String TEST_API_LOG_FILE_NAME_KEY = "testApiLogFilename";
    public static final String DUMMY_FILE_TO_PREVENT_ERROR_ON_STARTUP = "dummy";
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors
            .newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder()
                    .namingPattern("KONY-SERVER-TEST-API-THREAD-POOL-%d").daemon(true).build());
    private static final long DELAY_IN_DELETE_LOG_IN_MINUTES = 3;

    public static void scheduleForDeletion(String logFileName) {
        scheduleForDeletion(logFileName, DELAY_IN_DELETE_LOG_IN_MINUTES, TimeUnit.MINUTES);
    }

    public static String getLogs(String logFileName) {
        File logFile = new File(getTestApiLogLocation(logFileName));
        // A missing file and a read failure both return an empty string, so callers always get a
        // non-null text.
        if (!logFile.exists()) {
            return "";
        }

        try {
            return FileUtils.readFileToString(logFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    static void scheduleForDeletion(String logFileName, long delay, TimeUnit timeUnit) {
        // The path is resolved when the deletion is scheduled, not when it runs.
        String logFileToDelete = getTestApiLogLocation(logFileName);
        EXECUTOR_SERVICE.schedule(() -> FileUtils.deleteQuietly(new File(logFileToDelete)), delay, timeUnit);
    }

    static String getTestApiLogLocation(String logFileName) {
        return LoggerProperties.SERVER_LOG_LOCATION.getFromConfig() + "/testapi/" + logFileName + ".log";
    }

    private TestApiLogs() {
    }
}
