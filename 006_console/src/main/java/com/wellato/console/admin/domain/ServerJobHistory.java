/*
 * Records one run of a server job in SERVER_JOB_HISTORY. Each row holds start and end timestamps,
 * the request and response bodies and headers, the evaluated success-criteria status, and the
 * job's frequency and status for that run. The run links to its job only through the numeric jobId
 * column, not through a JPA relation, so this mapping gives no cascade from ServerJob to these
 * rows.
 */
package com.wellato.console.admin.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "SERVER_JOB_HISTORY")
public class ServerJobHistory extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same SEQ_SERVER_JOB sequence and generator name as ServerJob, so run ids and job
	 * ids are taken from one counter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_SERVER_JOB")
	@SequenceGenerator(name = "SEQ_SERVER_JOB", sequenceName = "SEQ_SERVER_JOB")
	@Column(name = "JOB_RUN_ID")
	private long id;

	/**
	 * Holds the ServerJob id as a plain value. A primitive long defaults to 0 if never set, and
	 * the not-null constraint still accepts 0.
	 */
	@Column(name = "JOB_ID", nullable = false)
	private long jobId;

	/**
	 * TIMESTAMP keeps both the date and the time of day. Neither time column has a not-null rule,
	 * so a row can be saved with either one empty.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "JOB_START_TIME")
	private Date jobStartTime;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "JOB_END_TIME")
	private Date jobEndTime;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_RUN_REQUEST", nullable = true)
	private String jobRequest;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_RUN_REQUEST_HEADER", nullable = true)
	private String jobRequestHeaders;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_RUN_RESPONSE", nullable = true)
	private String jobResponse;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_RUN_RESPONSE_HEADER", nullable = true)
	private String jobResponseHeaders;
	
	/**
	 * Unlike the other text columns, this one sets no nullable flag. JPA treats such a column as
	 * nullable by default.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_SUCCESS_CRITERIA_STATUS")
	private String jobSuccessCriteriaStatus;

	@Column(name = "JOB_FREQUENCY", nullable = false)
	private String jobFrequency;

	/**
	 * jobStatus and jobFrequency are both required, so both must be set before the row is flushed.
	 */
	@Column(name = "JOB_STATUS", nullable = false)
	private String jobStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public Date getJobStartTime() {
		return jobStartTime;
	}

	public void setJobStartTime(Date jobStartTime) {
		this.jobStartTime = jobStartTime;
	}

	public Date getJobEndTime() {
		return jobEndTime;
	}

	public void setJobEndTime(Date jobEndTime) {
		this.jobEndTime = jobEndTime;
	}

	public String getJobResponse() {
		return jobResponse;
	}

	public void setJobResponse(String jobResponse) {
		this.jobResponse = jobResponse;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getJobFrequency() {
		return jobFrequency;
	}

	public void setJobFrequency(String jobFrequency) {
		this.jobFrequency = jobFrequency;
	}

	public String getJobRequest() {
		return jobRequest;
	}

	public void setJobRequest(String jobRequest) {
		this.jobRequest = jobRequest;
	}

	public String getJobRequestHeaders() {
		return jobRequestHeaders;
	}

	public void setJobRequestHeaders(String jobRequestHeaders) {
		this.jobRequestHeaders = jobRequestHeaders;
	}

	public String getJobResponseHeaders() {
		return jobResponseHeaders;
	}

	public void setJobResponseHeaders(String jobResponseHeaders) {
		this.jobResponseHeaders = jobResponseHeaders;
	}

	public String getJobSuccessCriteriaStatus() {
		return jobSuccessCriteriaStatus;
	}

	public void setJobSuccessCriteriaStatus(String jobSuccessCriteriaStatus) {
		this.jobSuccessCriteriaStatus = jobSuccessCriteriaStatus;
	}
}
