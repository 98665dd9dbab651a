/*
 * Multi-tenant version of the default job startup. It schedules only the storage-space job, with
 * no storage-limit check, and the node health check, and it only logs any failure.
 */
package com.wellato.console.job;

import com.wellato.mobilefabric.fendenor.Logger;

public class MultiTenantDefaultJobScheduler extends ServerDefaultJobScheduler {

    private static final Logger LOGGER = Logger.getLogger(MultiTenantDefaultJobScheduler.class);

    @Override
    public void startDefaultJobs() {
        try {
            // 1. Scheduling the job for calculating storage space of DB on hourly basis.
            addScheduleJob(StorageSpaceCalculateJob.class,
                    ServerDefaultJobProperties.STORAGE_SPACE_CALCULATE_JOB_FREQUENCY, false);
            // It schedules only when timer notification mode is on.
            scheduleNodeHealthCheckJob();

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while staring default jobs", e);
        }
    }
}
