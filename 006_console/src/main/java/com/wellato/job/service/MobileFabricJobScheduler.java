package com.wellato.job.service;

import com.wellato.job.common.MobileFabricJobDetails;
import com.wellato.job.core.MobileFabricJobListener;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Schedules, runs and removes the server's jobs on a Quartz scheduler, by job name.
 * <p>
 * A job with a listener is kept in the Quartz job group named after the listener class, and the
 * listener is registered for that group; the others are in the default group. The group is stored
 * with the job, so the listeners of the stored jobs are registered again when this scheduler
 * service is made.
 */
public class MobileFabricJobScheduler {

    private static final Logger LOGGER = Logger.getLogger(MobileFabricJobScheduler.class);

    private final Scheduler scheduler;

    public MobileFabricJobScheduler(Scheduler scheduler) throws SchedulerException {
        this.scheduler = scheduler;
        for (String group : scheduler.getJobGroupNames()) {
            if (!Scheduler.DEFAULT_GROUP.equals(group)) {
                try {
                    registerListener(group);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LOGGER.E().errorLog(Logger.T, "Unable to register the job listener {}", group, e);
                }
            }
        }
    }

    /**
     * Schedules the job, replacing a job of the same name with its schedule.
     */
    public void scheduleJob(MobileFabricJobDetails jobDetails) throws MobileFabricJobException {
        String jobName = jobDetails.getJobName();
        String group = jobDetails.getListenerClassName() == null ? Scheduler.DEFAULT_GROUP : jobDetails.getListenerClassName();
        try {
            JobKey existingKey = findJobKey(jobName);
            if (existingKey != null && !existingKey.getGroup().equals(group)) {
                scheduler.deleteJob(existingKey);
            }
            if (jobDetails.getListenerClassName() != null) {
                registerListener(group);
            }
            JobBuilder jobBuilder = JobBuilder.newJob(Class.forName(jobDetails.getJobClassName()).asSubclass(Job.class))
                    .withIdentity(jobName, group);
            if (jobDetails.getJobData() != null) {
                jobBuilder.usingJobData(new JobDataMap(jobDetails.getJobData()));
            }
            JobDetail jobDetail = jobBuilder.build();
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity(jobName, group).forJob(jobDetail)
                    .withSchedule(getSchedule(jobDetails))
                    .startAt(jobDetails.getCronExpression() == null ? new Date(jobDetails.getStartTimeInMillis()) : new Date())
                    .build();
            scheduler.scheduleJob(jobDetail, Collections.singleton(trigger), true);
            LOGGER.D().debugLog(Logger.T, "Job {} scheduled, next run at {}", jobName, trigger.getNextFireTime());
        } catch (SchedulerException | ReflectiveOperationException | RuntimeException e) {
            throw new MobileFabricJobException(e.getMessage(), "Unable to schedule the job " + jobName, e);
        }
    }

    public boolean isJobNameExists(String jobName) throws MobileFabricJobException {
        try {
            return findJobKey(jobName) != null;
        } catch (SchedulerException e) {
            throw new MobileFabricJobException(e.getMessage(), "Unable to look up the job " + jobName, e);
        }
    }

    /**
     * @return true when the job was found and deleted with its schedule
     */
    public boolean deleteJobByJobName(String jobName) throws MobileFabricJobException {
        try {
            JobKey jobKey = findJobKey(jobName);
            return jobKey != null && scheduler.deleteJob(jobKey);
        } catch (SchedulerException e) {
            throw new MobileFabricJobException(e.getMessage(), "Unable to delete the job " + jobName, e);
        }
    }

    /**
     * @return true when the job was found and paused
     */
    public boolean pauseJob(String jobName) throws MobileFabricJobException {
        try {
            JobKey jobKey = findJobKey(jobName);
            if (jobKey == null) {
                return false;
            }
            scheduler.pauseJob(jobKey);
            return true;
        } catch (SchedulerException e) {
            throw new MobileFabricJobException(e.getMessage(), "Unable to pause the job " + jobName, e);
        }
    }

    /**
     * @return true when the job was found and resumed
     */
    public boolean resumeJob(String jobName) throws MobileFabricJobException {
        try {
            JobKey jobKey = findJobKey(jobName);
            if (jobKey == null) {
                return false;
            }
            scheduler.resumeJob(jobKey);
            return true;
        } catch (SchedulerException e) {
            throw new MobileFabricJobException(e.getMessage(), "Unable to resume the job " + jobName, e);
        }
    }

    /**
     * Runs the scheduled job of the details' name once now, with the details' job data over the
     * stored data of the job.
     *
     * @return false when no job of that name is scheduled
     */
    public Boolean runJobNow(MobileFabricJobDetails jobDetails) throws MobileFabricJobException {
        try {
            JobKey jobKey = findJobKey(jobDetails.getJobName());
            if (jobKey == null) {
                return false;
            }
            scheduler.triggerJob(jobKey, jobDetails.getJobData() == null ? null : new JobDataMap(jobDetails.getJobData()));
            return true;
        } catch (SchedulerException e) {
            throw new MobileFabricJobException(e.getMessage(), "Unable to run the job " + jobDetails.getJobName(), e);
        }
    }

    /**
     * @return by job name, the next time one of the job's triggers fires; jobs that will not fire
     *         again are left out, and all jobs when the scheduler cannot be read
     */
    public Map<String, Date> getAllJobsNextRunTime() {
        Map<String, Date> nextRunTimes = new HashMap<>();
        try {
            for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.anyJobGroup())) {
                for (Trigger trigger : scheduler.getTriggersOfJob(jobKey)) {
                    Date nextFireTime = trigger.getNextFireTime();
                    Date earliest = nextRunTimes.get(jobKey.getName());
                    if (nextFireTime != null && (earliest == null || nextFireTime.before(earliest))) {
                        nextRunTimes.put(jobKey.getName(), nextFireTime);
                    }
                }
            }
        } catch (SchedulerException e) {
            LOGGER.E().errorLog(Logger.T, "Unable to read the next run times of the jobs", e);
        }
        return nextRunTimes;
    }

    private ScheduleBuilder<? extends Trigger> getSchedule(MobileFabricJobDetails jobDetails) {
        if (jobDetails.getCronExpression() != null) {
            CronScheduleBuilder cronSchedule = CronScheduleBuilder.cronSchedule(jobDetails.getCronExpression());
            return jobDetails.getTimeZoneId() == null ? cronSchedule : cronSchedule.inTimeZone(TimeZone.getTimeZone(jobDetails.getTimeZoneId()));
        }
        return SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(jobDetails.getIntervalInSeconds()).repeatForever();
    }

    private JobKey findJobKey(String jobName) throws SchedulerException {
        for (String group : scheduler.getJobGroupNames()) {
            JobKey jobKey = JobKey.jobKey(jobName, group);
            if (scheduler.checkExists(jobKey)) {
                return jobKey;
            }
        }
        return null;
    }

    /**
     * Registers an instance of the listener class for the jobs of the group of that name, unless
     * a listener of its name is registered.
     */
    private void registerListener(String listenerClassName) throws ReflectiveOperationException, SchedulerException {
        MobileFabricJobListener listener = Class.forName(listenerClassName).asSubclass(MobileFabricJobListener.class)
                .getDeclaredConstructor().newInstance();
        if (scheduler.getListenerManager().getJobListener(listener.getName()) == null) {
            scheduler.getListenerManager().addJobListener(listener, GroupMatcher.jobGroupEquals(listenerClassName));
        }
    }
}
