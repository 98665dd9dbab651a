/*
 * Scheduled job that asks the workflow event service to delete persisted events past its age
 * cutoff; the cutoff and the deletion are decided inside that service.
 */
package com.wellato.console.job;

import com.wellato.console.admin.service.WorkflowEventService;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;

import org.springframework.beans.factory.annotation.Autowired;

public class WorkflowEventsCleanUpJob extends MobileFabricJob {

    private static final Logger LOGGER = Logger.getLogger(WorkflowEventsCleanUpJob.class);

    @Autowired
    private WorkflowEventService workflowEventService;

    @Override
    protected void executeInternal(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Inside executeInternal method.");
        // The job data in the context is not read, so every run performs the same cleanup.
        workflowEventService.deletePersistedEventsOlderThanOneDay();
    }
}
