/*
 * Logs scheduler lifecycle events for jobs it is registered on: job start, veto and completion.
 * When a finished job carries an exception, it also writes error logs. The class is registered as
 * a Spring service bean and identifies itself by a fixed listener name.
 */
package com.wellato.console.job;

import com.wellato.job.core.MobileFabricJobExecutionContext;
import com.wellato.job.core.MobileFabricJobListener;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.mobilefabric.fendenor.Logger;

import org.springframework.stereotype.Service;

@Service("servcieJobListener")
public class ServiceJobListener extends MobileFabricJobListener {
    private static final Logger LOGGER = Logger.getLogger(ServiceJobListener.class);
    /**
     * Every instance reports this same constant name from getName.
     */
    public static final String    LISTENER_NAME = "ServiceJobListener";

    @Override
    public String getName() {
        return LISTENER_NAME;
    }

    @Override
    protected void jobToBeExecuted(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Job: {} is starting...", getJobName(context));
    }

    @Override
    protected void jobExecutionVetoed(MobileFabricJobExecutionContext context) {
        LOGGER.D().debugLog(Logger.T, "Job: {} execution is vetoed.", getJobName(context));
    }

    @Override
    protected void jobWasExecuted(MobileFabricJobExecutionContext context,
            MobileFabricJobException jobException) {
        String jobName = getJobName(context);
        LOGGER.D().debugLog(Logger.T, "Job: {} is finished.", jobName);
        // The exception is only logged; it is neither rethrown nor otherwise handled here.
        if (jobException != null) {
            LOGGER.E().errorLog(Logger.T, "Exception thrown by: {}", jobName);
            LOGGER.E().errorLog(Logger.T, "{}", jobException);
        }
    }

    /**
     * The name comes from the Quartz job key, the same way ServiceJob reads it.
     */
    private String getJobName(MobileFabricJobExecutionContext context) {
        return context.getJobExecutionContext().getJobDetail().getKey().getName();
    }
}
