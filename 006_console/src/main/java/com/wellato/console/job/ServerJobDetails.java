/*
 * Serializable bean holding one job's settings: name, schedule, target service, status, history
 * and retention, success criteria, time zone and notification list. It only stores and returns
 * values, with no validation or conversion, so each field holds whatever the caller last set,
 * including null.
 */
package com.wellato.console.job;

import java.io.Serializable;

public class ServerJobDetails implements Serializable {
    /**
     * Fixed version id, so serialized instances stay compatible only while the field layout
     * matches.
     */
    private static final long serialVersionUID = 1L;
    private long jobId;
    private String jobName;
    /**
     * Stored separately from jobFrequencyInfo, so setting one never updates the other.
     */
    private String jobFrequency;
    private String description;
    private JobServiceInfoBean jobServiceInfo;
    /**
     * Free-form string; nothing here checks it against the JobStatus codes.
     */
    private String jobStatus;
    private String historyStrategy;
    /**
     * Kept as a string, so no unit or number is parsed or checked here.
     */
    private String retentionPeriod;
    private String jobSuccessCriteria;
    private JobFrequencyInfo jobFrequencyInfo;
    /**
     * Time zone id stored as given; nothing here parses or validates it.
     */
    private String timeZone;
    /**
     * Recipients bean for job notifications, null until set.
     */
    private NotifyListBean notifyList;

    public long getJobId() {
        return this.jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobFrequency() {
        return this.jobFrequency;
    }

    public void setJobFrequency(String jobFrequency) {
        this.jobFrequency = jobFrequency;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JobServiceInfoBean getJobServiceInfo() {
        return this.jobServiceInfo;
    }

    public void setJobServiceInfo(JobServiceInfoBean jobServiceInfo) {
        this.jobServiceInfo = jobServiceInfo;
    }

    public String getJobStatus() {
        return this.jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getHistoryStrategy() {
        return this.historyStrategy;
    }

    public void setHistoryStrategy(String historyStrategy) {
        this.historyStrategy = historyStrategy;
    }

    public String getRetentionPeriod() {
        return this.retentionPeriod;
    }

    public void setRetentionPeriod(String retentionPeriod) {
        this.retentionPeriod = retentionPeriod;
    }

    public String getJobSuccessCriteria() {
        return this.jobSuccessCriteria;
    }

    public void setJobSuccessCriteria(String jobSuccessCriteria) {
        this.jobSuccessCriteria = jobSuccessCriteria;
    }

    public JobFrequencyInfo getJobFrequencyInfo() {
        return this.jobFrequencyInfo;
    }

    public void setJobFrequencyInfo(JobFrequencyInfo jobFrequencyInfo) {
        this.jobFrequencyInfo = jobFrequencyInfo;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public NotifyListBean getNotifyList() {
        return this.notifyList;
    }

    public void setNotifyList(NotifyListBean notifyList) {
        this.notifyList = notifyList;
    }

}
