/*
 * Scheduled job that asks the storage monitoring service to recalculate tenant storage size;
 * Quartz's DisallowConcurrentExecution keeps runs of this job detail from overlapping.
 */
package com.wellato.console.job;

import com.wellato.console.admin.service.StorageMonitoringService;
import com.wellato.job.core.MobileFabricJob;
import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.mobilefabric.fendenor.Logger;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;

@DisallowConcurrentExecution
public class StorageSpaceCalculateJob extends MobileFabricJob {

    private static final Logger LOGGER = Logger.getLogger(StorageSpaceCalculateJob.class);

    @Autowired
    private StorageMonitoringService storageMonitoringService;

    @Override
    protected void executeInternal(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Tenants Storage Space Job started execution");
        // All of the calculation and its persistence happen inside the service; this job only
        // triggers it.
        storageMonitoringService.calculateStorageSize();
    }

}
