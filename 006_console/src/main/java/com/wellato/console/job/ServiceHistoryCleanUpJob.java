/*
 * For every configured server job, this job removes history older than that job's retention period
 * in days. It computes a cutoff date of now minus the retention and passes it, together with the
 * job id, to the history service's delete by job id and updated time. Jobs whose retention cannot
 * be parsed as an int are skipped without affecting the others.
 */
package com.wellato.console.job;

import com.wellato.console.admin.domain.ServerJob;
import com.wellato.console.admin.service.ServerJobHistoryService;
import com.wellato.console.admin.service.ServerJobService;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This job takes care of deleting all the Job History entries which qualifies for removal (Pruned)
 *
 */
public class ServiceHistoryCleanUpJob extends MobileFabricJob {

    private static final Logger LOGGER                                = Logger.getLogger(ServiceHistoryCleanUpJob.class);

    @Autowired
    private ServerJobService serverJobService;

    @Autowired
    private ServerJobHistoryService serverJobHistoryService;

    @Override
    protected void executeInternal(MobileFabricJobExecutionContext context) {
        List<ServerJob> listJob = serverJobService.getAllServerJobs();
        for (ServerJob serverJob : listJob) {
            // A null or non-integer retention period leaves that job's history untouched.
            if (NumberUtils.isCreatable(serverJob.getJobRetentionPeriod())) {
                        // Logged only for jobs that passed the number check, before the int parse
                        // can still reject the value.
                        LOGGER.D().debugLog(Logger.T, "Job :: {} histroy clean up started...", serverJob.getJobName());
                        int retention;
                        try {
                            retention = Integer.parseInt(serverJob.getJobRetentionPeriod());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // For example, a retention of 30 gives a cutoff 30 days before the current
                        // time, and a retention of 0 makes the cutoff the current moment.
                        Date dateToDelete = DateUtils.addDays(new Date(), -retention);
                        serverJobHistoryService.deleteJobHistoryByJobIdAndUpdatedTime(serverJob.getId(), dateToDelete);
            }
        }
    }

}
