/*
 * Builds a Quartz scheduler from the given properties as soon as the object is constructed and
 * hands that one instance to Spring as a singleton bean. Spring calls the setters first and then
 * afterPropertiesSet, which installs the optional job factory and starts the scheduler only when
 * autoStartup is true. On context close, destroy shuts the scheduler down, waiting for running
 * jobs only if that flag was set. A setter called after afterPropertiesSet has no effect on the
 * job factory or on startup.
 */
package com.wellato.console.job;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ServerSchedulerFactory extends StdSchedulerFactory implements InitializingBean, FactoryBean<Scheduler>, DisposableBean {
    private boolean autoStartup;

    private boolean waitForJobsToCompleteOnShutdown;

    private Scheduler scheduler;

    private ServerSchedulerJobFactory jobFactory;

    public ServerSchedulerFactory(Properties properties) throws SchedulerException {
        super(properties);
        // Fetched eagerly so that getObjectType can report the runtime class and every getObject
        // call returns this same instance.
        this.scheduler = super.getScheduler();
    }

    @Override
    public Scheduler getObject() throws Exception {
        return scheduler;
    }

    @Override
    public Class<? extends Scheduler> getObjectType() {
        return scheduler.getClass();
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void destroy() throws Exception {
        // The flag defaults to false, so unless it is configured, shutdown does not wait for jobs
        // that are still running.
        scheduler.shutdown(waitForJobsToCompleteOnShutdown);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (jobFactory != null) {
            // Installed before start so that even the first triggered job is created through this
            // factory.
            scheduler.setJobFactory(jobFactory);
        }
        if (autoStartup) {
            scheduler.start();
        }
    }

    public void setAutoStartup(boolean autoStartup) {
        this.autoStartup = autoStartup;
    }

    public void setWaitForJobsToCompleteOnShutdown(boolean waitForJobsToCompleteOnShutdown) {
        this.waitForJobsToCompleteOnShutdown = waitForJobsToCompleteOnShutdown;
    }

    public void setJobFactory(ServerSchedulerJobFactory jobFactory) {
        this.jobFactory = jobFactory;
    }
}
