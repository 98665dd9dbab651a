package com.wellato.job.common;

import java.util.Map;

/**
 * What the scheduler needs to schedule a job: its name (unique among the jobs), the class that
 * runs it, an optional listener class, the data the job runs with and its schedule, either a
 * Quartz cron expression read in a time zone or a repeat interval from a start time.
 */
public class MobileFabricJobDetails {

    private final String jobName;

    private final String cronExpression;

    private final int intervalInSeconds;

    private final long startTimeInMillis;

    private final String jobClassName;

    private final String listenerClassName;

    private final String timeZoneId;

    private final Map<String, Object> jobData;

    /**
     * A job that fires on a cron expression.
     *
     * @param listenerClassName
     *            a {@link com.wellato.job.core.MobileFabricJobListener} class, or null
     * @param timeZoneId
     *            the time zone the cron expression is read in
     */
    public MobileFabricJobDetails(String jobName, String cronExpression, String jobClassName, String listenerClassName,
            String timeZoneId, Map<String, Object> jobData) {
        this(jobName, cronExpression, 0, 0L, jobClassName, listenerClassName, timeZoneId, jobData);
    }

    /**
     * A job that fires at the start time and then every interval.
     *
     * @param listenerClassName
     *            a {@link com.wellato.job.core.MobileFabricJobListener} class, or null
     */
    public MobileFabricJobDetails(String jobName, int intervalInSeconds, long startTimeInMillis, String jobClassName,
            String listenerClassName, String timeZoneId, Map<String, Object> jobData) {
        this(jobName, null, intervalInSeconds, startTimeInMillis, jobClassName, listenerClassName, timeZoneId, jobData);
    }

    private MobileFabricJobDetails(String jobName, String cronExpression, int intervalInSeconds, long startTimeInMillis,
            String jobClassName, String listenerClassName, String timeZoneId, Map<String, Object> jobData) {
        this.jobName = jobName;
        this.cronExpression = cronExpression;
        this.intervalInSeconds = intervalInSeconds;
        this.startTimeInMillis = startTimeInMillis;
        this.jobClassName = jobClassName;
        this.listenerClassName = listenerClassName;
        this.timeZoneId = timeZoneId;
        this.jobData = jobData;
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * @return the cron expression, null for an interval job
     */
    public String getCronExpression() {
        return cronExpression;
    }

    public int getIntervalInSeconds() {
        return intervalInSeconds;
    }

    public long getStartTimeInMillis() {
        return startTimeInMillis;
    }

    public String getJobClassName() {
        return jobClassName;
    }

    public String getListenerClassName() {
        return listenerClassName;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public Map<String, Object> getJobData() {
        return jobData;
    }
}
