package com.wellato.job.core;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * A job the scheduler runs. Quartz makes a new instance for every run (through the job factory
 * the scheduler is given, which fills the job's autowired fields) and calls
 * {@link #executeInternal(MobileFabricJobExecutionContext)}.
 */
public abstract class MobileFabricJob implements Job {

    @Override
    public void execute(JobExecutionContext context) {
        executeInternal(new MobileFabricJobExecutionContext(context));
    }

    protected abstract void executeInternal(MobileFabricJobExecutionContext context);
}
