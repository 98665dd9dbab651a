/*
 * Entity of per-job counters in SERVER_JOB_STATISTICS, with its id from SEQ_SERVER_JOB_STATISTICS.
 * A caller links a row to a job with setJobId and then overwrites the counters and last-run fields
 * through setters. The entity does no arithmetic, so the caller works out each new total before
 * setting it.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Run counts and times of one server job. The row is written through jobId; serverJob is the
 * read-only side of ServerJob's serverJobStatistics list over the same column.
 */
@Entity
@Table(name = "SERVER_JOB_STATISTICS")
public class ServerJobStatistics extends ParentBaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_SERVER_JOB_STATISTICS")
	@SequenceGenerator(name = "SEQ_SERVER_JOB_STATISTICS", sequenceName = "SEQ_SERVER_JOB_STATISTICS")
	@Column(name = "ID")
	private long id;

	/**
	 * nullable is false, yet the primitive field defaults to 0, so a row saved without setJobId is
	 * written with JOB_ID 0.
	 */
	@Column(name = "JOB_ID", nullable = false)
	private long jobId;

	/**
	 * Because the column is neither insertable nor updatable, setting this association alone would
	 * never change JOB_ID. LAZY defers loading the ServerJob until first access, which needs an
	 * open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "JOB_ID", insertable = false, updatable = false)
	private ServerJob serverJob;

	/**
	 * Primitive counters start at 0 on a new row.
	 */
	@Column(name = "TOTAL_RUNS")
	private long totalRuns;

	@Column(name = "SUCCESS_RUNS")
	private long successRuns;

	@Column(name = "FAILED_RUNS")
	private long failedRuns;

	@Column(name = "TOTAL_ELAPSED_TIME")
	private long totalElapsedTime;

	@Column(name = "LAST_RUN_ELAPSED_TIME")
	private long lastRunElapsedTime;

	@Column(name = "LAST_RUN_STATUS")
	private String lastRunStatus;

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public long getTotalRuns() {
		return totalRuns;
	}

	public void setTotalRuns(long totalRuns) {
		this.totalRuns = totalRuns;
	}

	public long getSuccessRuns() {
		return successRuns;
	}

	public void setSuccessRuns(long successRuns) {
		this.successRuns = successRuns;
	}

	public long getFailedRuns() {
		return failedRuns;
	}

	public void setFailedRuns(long failedRuns) {
		this.failedRuns = failedRuns;
	}

	public long getTotalElapsedTime() {
		return totalElapsedTime;
	}

	public void setTotalElapsedTime(long totalElapsedTime) {
		this.totalElapsedTime = totalElapsedTime;
	}

	/**
	 * The last-run elapsed time has a setter but no getter, while the last-run status can be read
	 * back.
	 */
	public void setLastRunElapsedTime(long lastRunElapsedTime) {
		this.lastRunElapsedTime = lastRunElapsedTime;
	}

	public String getLastRunStatus() {
		return lastRunStatus;
	}

	public void setLastRunStatus(String lastRunStatus) {
		this.lastRunStatus = lastRunStatus;
	}
}
