/*
 * Holds one run of a scheduled job for display: its run id, start and end times as formatted
 * strings, duration, frequency, status, and a flag for complete history.
 */
package com.wellato.console.job;

import java.io.Serializable;

public class JobHistoryViewBean implements Serializable {

    /**
     * Changing this value breaks deserialization of instances serialized under the old value.
     */
    private static final long serialVersionUID = 2024310974278124202L;
    private long jobRunId;
	private String jobStartTime;
	private String jobEndTime;
	/**
	 * Set on its own by the caller. It is not computed here from the start and end strings, and
	 * its unit is not fixed by this class.
	 */
	private long jobDuration;
	private String executionFrequency;
	private String executionStatus;
	/**
	 * Defaults to false until set.
	 */
	private boolean completeHistory;
	
	public long getJobRunId() {
		return jobRunId;
	}
	public void setJobRunId(long jobRunId) {
		this.jobRunId = jobRunId;
	}
	public String getJobStartTime() {
		return jobStartTime;
	}
	public void setJobStartTime(String jobStartTime) {
		this.jobStartTime = jobStartTime;
	}
	public String getJobEndTime() {
		return jobEndTime;
	}
	public void setJobEndTime(String jobEndTime) {
		this.jobEndTime = jobEndTime;
	}
	public long getJobDuration() {
		return jobDuration;
	}
	public void setJobDuration(long jobDuration) {
		this.jobDuration = jobDuration;
	}
	public String getExecutionFrequency() {
		return executionFrequency;
	}
	public void setExecutionFrequency(String executionFrequency) {
		this.executionFrequency = executionFrequency;
	}
	public String getExecutionStatus() {
		return executionStatus;
	}
	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}
	public boolean isCompleteHistory() {
		return completeHistory;
	}
	public void setCompleteHistory(boolean completeHistory) {
		this.completeHistory = completeHistory;
	}	
}
