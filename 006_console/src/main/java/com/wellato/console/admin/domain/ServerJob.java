/*
 * Maps a scheduled job definition to SERVER_JOB. It records what the job runs (service and source
 * types, free-form job info), when and where it runs (frequency, frequency details, run-at, node),
 * how results are kept (store type, history flag, retention) and who is notified. Every
 * descriptive field is a String, including flags such as jobActive and jobHistory, so their
 * allowed values are enforced elsewhere, not here. Run statistics hang off the job as a lazily
 * loaded child list, which the job owns through cascade and orphan removal.
 */
package com.wellato.console.admin.domain;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "SERVER_JOB")
public class ServerJob extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids are drawn from the SEQ_SERVER_JOB sequence. ServerJobHistory uses the same sequence for
	 * its run ids, so ids in the two tables share one number series and neither table's ids run
	 * without gaps.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_SERVER_JOB")
	@SequenceGenerator(name = "SEQ_SERVER_JOB", sequenceName = "SEQ_SERVER_JOB")
	@Column(name = "JOB_ID")
	private long id;

	/**
	 * jobName is unique, so saving a second job with an existing name fails at the database
	 * constraint on flush or commit.
	 */
	@Column(name = "JOB_NAME", unique = true, nullable = false)
	private String jobName;

	@Column(name = "JOB_DESCRIPTION", nullable = false)
	private String jobDescription;

	@Column(name = "JOB_FREQUENCY", nullable = false)
	private String jobFrequency;

	@Column(name = "JOB_SERVICE_TYPE", nullable = false)
	private String jobServiceType;

	@Column(name = "JOB_SOURCE_TYPE", nullable = false)
	private String jobSourceType;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_INFO", nullable = true)
	private String jobInformation;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_FREQUENCY_INFO", nullable = true)
	private String jobFrequencyInfo;

	@Column(name = "JOB_RUNAT", nullable = false)
	private String jobRunat;

	@Column(name = "JOB_NODE", nullable = false)
	private String jobNode;

	@Column(name = "JOB_STORE_TYPE", nullable = false)
	private String jobStoreType;

	@Column(name = "JOB_MODE", nullable = false)
	private String jobMode;

	@Column(name = "JOB_HISTORY", nullable = false)
	private String jobHistory;

	/**
	 * This column is nullable, unlike jobHistory, so a job can be stored without a retention
	 * period.
	 */
	@Column(name = "JOB_HISTORY_RETENTION_PERIOD", nullable = true)
	private String jobRetentionPeriod;

	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "JOB_MAIL_NOTIFICATION_DETAILS", nullable = true)
	private String notifyList;

	@Column(name = "JOB_SUCCESS_CRITERIA", nullable = true)
	private String jobSuccessCriteria;

	@Column(name = "JOB_ACTIVE", nullable = false)
	private String jobActive;

	/**
	 * This is the inverse side of the relation. ServerJobStatistics owns the foreign key through
	 * its serverJob field, so a statistic links to this job only when that field is set.
	 * CascadeType.ALL persists and deletes statistics together with the job, and orphanRemoval
	 * deletes a statistic's row when it is removed from this list. LAZY loading means the list is
	 * fetched on first access, which needs an open persistence session.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "serverJob", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ServerJobStatistics> serverJobStatistics;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getJobFrequency() {
		return jobFrequency;
	}

	public void setJobFrequency(String jobFrequency) {
		this.jobFrequency = jobFrequency;
	}

	public String getJobInformation() {
		return jobInformation;
	}

	public void setJobInformation(String jobInformation) {
		this.jobInformation = jobInformation;
	}

	public String getJobRetentionPeriod() {
		return jobRetentionPeriod;
	}

	public void setJobRetentionPeriod(String jobRetentionPeriod) {
		this.jobRetentionPeriod = jobRetentionPeriod;
	}

	public String getNotifyList() {
		return notifyList;
	}

	public void setNotifyList(String notifyList) {
		this.notifyList = notifyList;
	}

	public String getJobActive() {
		return jobActive;
	}

	public void setJobActive(String jobActive) {
		this.jobActive = jobActive;
	}

	public String getJobServiceType() {
		return jobServiceType;
	}

	public void setJobServiceType(String jobServiceType) {
		this.jobServiceType = jobServiceType;
	}

	public String getJobSourceType() {
		return jobSourceType;
	}

	public void setJobSourceType(String jobSourceType) {
		this.jobSourceType = jobSourceType;
	}

	public String getJobRunat() {
		return jobRunat;
	}

	public void setJobRunat(String jobRunat) {
		this.jobRunat = jobRunat;
	}

	public String getJobNode() {
		return jobNode;
	}

	public void setJobNode(String jobNode) {
		this.jobNode = jobNode;
	}

	public String getJobStoreType() {
		return jobStoreType;
	}

	public void setJobStoreType(String jobStoreType) {
		this.jobStoreType = jobStoreType;
	}

	public String getJobMode() {
		return jobMode;
	}

	public void setJobMode(String jobMode) {
		this.jobMode = jobMode;
	}

	public String getJobHistory() {
		return jobHistory;
	}

	public void setJobHistory(String jobHistory) {
		this.jobHistory = jobHistory;
	}

	public String getJobSuccessCriteria() {
		return jobSuccessCriteria;
	}

	public void setJobSuccessCriteria(String jobSuccessCriteria) {
		this.jobSuccessCriteria = jobSuccessCriteria;
	}

	public String getJobFrequencyInfo() {
		return jobFrequencyInfo;
	}

	public void setJobFrequencyInfo(String jobFrequencyInfo) {
		this.jobFrequencyInfo = jobFrequencyInfo;
	}

	public List<ServerJobStatistics> getServerJobStatistics() {
		return serverJobStatistics;
	}

	public void setServerJobStatistics(List<ServerJobStatistics> serverJobStatistics) {
		this.serverJobStatistics = serverJobStatistics;
	}

}
