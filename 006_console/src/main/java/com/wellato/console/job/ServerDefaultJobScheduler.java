package com.wellato.console.job;

import com.wellato.job.common.MobileFabricJobDetails;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.job.service.MobileFabricJobScheduler;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Responsible for Initializing (starting) server default jobs.
 *
 */
public class ServerDefaultJobScheduler {

    private static final Logger       LOGGER                  = Logger.getLogger(ServerDefaultJobScheduler.class);

    /**
     * This is empty when the property is absent. Blank counts as no limit configured.
     */
    @Value("${SERVER_DB_STORAGE_LIMIT:}")
    private String                    serverDBStorageLimit;

    @Autowired
    private MobileFabricJobScheduler  mobileFabricJobScheduler;

    /**
     * Jobs are keyed by simple class name. With alwaysAdd false an already stored job keeps its
     * schedule. An exception stops the remaining steps, so a failure in step 1 also skips steps 2
     * to 5.
     */
    public void startDefaultJobs() {
        try {
            // 1. Scheduling the job of cleaning up the service history on a
            // daily basis.
            addScheduleJob(ServiceHistoryCleanUpJob.class, ServerDefaultJobProperties.SERVER_CLEANUP_JOB_FREQUENCY, false);
            // 2. Scheduling periodic job for listing the running nodes by sending new timer notifications
            scheduleNodeHealthCheckJob();
            // 3. Scheduling the job of resetting the log levels to pre configured values on a minute by minute basis.
            addScheduleJob(LogLevelResetJob.class, ServerDefaultJobProperties.LOG_LEVEL_RESET_JOB_FREQUENCY, false);
            // 4. Scheduling the job for calculating storage space of per DB or all DBs hourly basis.
            if (isStorageSpaceJobRequired()) {
                addScheduleJob(StorageSpaceCalculateJob.class,
                        ServerDefaultJobProperties.STORAGE_SPACE_CALCULATE_JOB_FREQUENCY, false);
            } else if (mobileFabricJobScheduler.isJobNameExists(StorageSpaceCalculateJob.class.getSimpleName())) {
                // Removes a job stored by an earlier start so it stops running once no storage
                // limit applies.
                mobileFabricJobScheduler.deleteJobByJobName(StorageSpaceCalculateJob.class.getSimpleName());
            }
            // 5. Scheduling workflow trigger job for cleaning up the old events related to workflow trigger
            addScheduleJobWithTimezoneId(WorkflowEventsCleanUpJob.class, ServerDefaultJobProperties.WORKFLOW_EVENTS_CLEANUP_JOB_FREQUENCY, false, TimeZone.getDefault().getID());
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while staring default jobs", e);
        }
    }

    /**
     * Scheduled with alwaysAdd true, so every start replaces the stored schedule. Starting at
     * 10:00 with the defaults gives a first run at 10:03, then one every 120 seconds.
     */
    protected void scheduleNodeHealthCheckJob() throws MobileFabricJobException {
        boolean isNotificationMode = (boolean) TimerProperties.IS_TIMER_NOTIFICATION_MODE.getFromConfig();
        if (isNotificationMode) {
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTime(new Date());
            // The configuration must return an Integer for both properties, or the casts fail.
            calendarDate.add(Calendar.MINUTE, (Integer) ServerDefaultJobProperties.NODE_HEALTHCHECK_JOB_START_IN_MINUTES.getFromConfig());
            addScheduleJobWithInterval(MiddlewareNodesHealthCheckJob.class, true, (Integer) ServerDefaultJobProperties.NODE_HEALTHCHECK_JOB_FREQUENCY_SECS.getFromConfig(),
                    calendarDate.getTimeInMillis());
        }
    }

    /**
     * Interval-based job in UTC, keyed by simple class name.
     */
    protected void addScheduleJobWithInterval(Class<? extends MobileFabricJob> clazz, boolean alwaysAdd, int intervalTimeInSeconds, long startTimeInMillis)
            throws MobileFabricJobException {
        // Schedule when forced, or when no job with this name exists yet.
        if (alwaysAdd || !mobileFabricJobScheduler.isJobNameExists(clazz.getSimpleName())) {
            MobileFabricJobDetails nodesHealthCheckJob = new MobileFabricJobDetails(clazz.getSimpleName(), intervalTimeInSeconds, startTimeInMillis, clazz.getName(),
                    null, DateTimeZone.UTC.getID(), new HashMap<String, Object>());
            mobileFabricJobScheduler.scheduleJob(nodesHealthCheckJob);
        }
    }

    /**
     * Cron jobs added here are evaluated in UTC.
     */
    protected void addScheduleJob(Class<? extends MobileFabricJob> clazz, ServerDefaultJobProperties<String> frequencyProperty, boolean alwaysAdd)
            throws MobileFabricJobException {
        addScheduleJobWithTimezoneId(clazz, frequencyProperty, alwaysAdd, DateTimeZone.UTC.getID());
    }

    private void addScheduleJobWithTimezoneId(Class<? extends MobileFabricJob> clazz, ServerDefaultJobProperties<String> frequencyProperty, boolean alwaysAdd,
        String timezoneId) throws MobileFabricJobException {
        // Schedule when forced, or when no job with this name exists yet.
        if (alwaysAdd || !mobileFabricJobScheduler.isJobNameExists(clazz.getSimpleName())) {
            MobileFabricJobDetails nodesHealthCheckJob = new MobileFabricJobDetails(clazz.getSimpleName(), frequencyProperty.getFromConfig(), clazz.getName(),
                null, timezoneId, new HashMap<String, Object>());
            mobileFabricJobScheduler.scheduleJob(nodesHealthCheckJob);
        }
    }

    /**
     * Gives details for whether 'StorageSpaceCalculateJob' is required or not.
     *
     * @return 'true' if 'SERVER_DB_STORAGE_LIMIT' is set or a storage size is
     *         defined in {@link StorageProperties}, else false
     */
    private boolean isStorageSpaceJobRequired() {
        // Either a non-blank SERVER_DB_STORAGE_LIMIT or a storage size in StorageProperties makes
        // the job required.
        return StringUtils.isNotBlank(serverDBStorageLimit) || StorageProperties.isStorageSizeDefined();
    }

}
