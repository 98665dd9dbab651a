/*
 * Wraps the Quartz context of one run. Its merged data map, the job's data with the trigger's data
 * over it, is copied once into a MobileFabricJobDataMap.
 */
package com.wellato.job.core;

import org.quartz.JobExecutionContext;

/**
 * The context of one run of a job.
 */
public class MobileFabricJobExecutionContext {

    private final JobExecutionContext jobExecutionContext;

    private final MobileFabricJobDataMap jobDataMap;

    public MobileFabricJobExecutionContext(JobExecutionContext jobExecutionContext) {
        this.jobExecutionContext = jobExecutionContext;
        // The JobDataMap constructor copies the entries, so puts into this map do not reach
        // Quartz's map.
        this.jobDataMap = new MobileFabricJobDataMap(jobExecutionContext.getMergedJobDataMap());
    }

    public MobileFabricJobDataMap getJobDataMap() {
        return jobDataMap;
    }

    public JobExecutionContext getJobExecutionContext() {
        return jobExecutionContext;
    }
}
