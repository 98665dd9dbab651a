/*
 * Holds the details of one scheduled job for display: its identity, cron schedule, last update,
 * status, run-history counts and percentages, last run status and next run time. It is a
 * serializable bean with plain getters and setters and no checks or derived values. The
 * percentages are stored separately from the counts and are not computed from them, so whoever
 * fills the bean must keep them consistent. Dates and times are kept as already formatted strings.
 */
package com.wellato.console.job;

import java.io.Serializable;

public class JobDetailsViewBean implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -8708776788399591392L;
    /**
     * A boxed Long, so the id can be null; the long and int counters below default to 0 instead.
     */
    private Long jobId;
	private String jobName;
	private String description;
	private String cronExpression;
	private String updatedUser;
	private String updatedDate;
	private String jobStatus;
	/**
	 * The total, success and failure counts are independent fields, and nothing here checks that
	 * success plus failure equals the total.
	 */
	private long jobHistoryTotal;
	private long jobHistorySuccessCount;
	private long jobHistoryFailCount;
	/**
	 * Whole-number percentages, set by the caller rather than derived from the counts, so rounding
	 * is up to whoever fills the bean.
	 */
	private int jobHistorySucPercentage;
	private int jobHistoryFailPercentage;
	private String jobLastRunStatus;
	private String jobNextRunTime;
	
	public Long getJobId() {
		return jobId;
	}
	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCronExpression() {
		return cronExpression;
	}
	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}
	public String getUpdatedUser() {
		return updatedUser;
	}
	public void setUpdatedUser(String updatedUser) {
		this.updatedUser = updatedUser;
	}
	public String getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
	public long getJobHistoryTotal() {
		return jobHistoryTotal;
	}
	public void setJobHistoryTotal(long jobHistoryTotal) {
		this.jobHistoryTotal = jobHistoryTotal;
	}
	public long getJobHistorySuccessCount() {
		return jobHistorySuccessCount;
	}
	public void setJobHistorySuccessCount(long jobHistorySuccessCount) {
		this.jobHistorySuccessCount = jobHistorySuccessCount;
	}
	public long getJobHistoryFailCount() {
		return jobHistoryFailCount;
	}
	public void setJobHistoryFailCount(long jobHistoryFailCount) {
		this.jobHistoryFailCount = jobHistoryFailCount;
	}
	public int getJobHistorySucPercentage() {
		return jobHistorySucPercentage;
	}
	public void setJobHistorySucPercentage(int jobHistorySucPercentage) {
		this.jobHistorySucPercentage = jobHistorySucPercentage;
	}
	public int getJobHistoryFailPercentage() {
		return jobHistoryFailPercentage;
	}
	public void setJobHistoryFailPercentage(int jobHistoryFailPercentage) {
		this.jobHistoryFailPercentage = jobHistoryFailPercentage;
	}
	public String getJobLastRunStatus() {
		return jobLastRunStatus;
	}
	public void setJobLastRunStatus(String jobLastRunStatus) {
		this.jobLastRunStatus = jobLastRunStatus;
	}
	public String getJobNextRunTime() {
		return jobNextRunTime;
	}
	public void setJobNextRunTime(String jobNextRunTime) {
		this.jobNextRunTime = jobNextRunTime;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	public String getUpdatedDate() {
		return updatedDate;
	}
	
	
	
}
