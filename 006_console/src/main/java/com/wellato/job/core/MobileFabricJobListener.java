package com.wellato.job.core;

import com.wellato.job.exception.MobileFabricJobException;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Told before and after each run of the jobs it is named for in their
 * {@link com.wellato.job.common.MobileFabricJobDetails}. A listener class needs a constructor
 * without arguments; the scheduler makes one instance of it.
 */
public abstract class MobileFabricJobListener implements JobListener {

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        jobToBeExecuted(new MobileFabricJobExecutionContext(context));
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
        jobExecutionVetoed(new MobileFabricJobExecutionContext(context));
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        jobWasExecuted(new MobileFabricJobExecutionContext(context), jobException == null ? null
                : new MobileFabricJobException(jobException.getMessage(), "Job execution failed", jobException));
    }

    protected abstract void jobToBeExecuted(MobileFabricJobExecutionContext context);

    protected abstract void jobExecutionVetoed(MobileFabricJobExecutionContext context);

    /**
     * @param jobException
     *            what the run threw, or null
     */
    protected abstract void jobWasExecuted(MobileFabricJobExecutionContext context, MobileFabricJobException jobException);
}
