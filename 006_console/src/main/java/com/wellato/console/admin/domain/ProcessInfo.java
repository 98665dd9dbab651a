/*
 * Maps one row of process_info that tracks a process by guid: an overall status, a comma-joined
 * history of current statuses, the last error message and a related notification id. Callers build
 * the status history by calling addCurrentStatus repeatedly, while setCurrentStatus replaces it
 * wholesale.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "process_info")
public class ProcessInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_process_info")
	@SequenceGenerator(name = "SEQ_process_info", sequenceName = "SEQ_process_info")
	@Column(name = "process_id")
	private long id;

	@Column(name = "process_status")
	private String processStatus;

	@Column(name = "current_status")
	private String currentStatus;

	@Column(name = "process_guid")
	private String processGuid;

	@Column(name = "error_message")
	private String errorMessage;

	@Column(name = "notification_id")
	private Long notificationId;

	public Long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getProcessGuid() {
		return processGuid;
	}

	public void setProcessGuid(String processGuid) {
		this.processGuid = processGuid;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}

	// Appends the given status to the existing comma-separated status list
	public void addCurrentStatus(String currentStatus) {
		// A null, empty or whitespace-only existing value is replaced rather than joined, so no
		// leading comma appears. For example, null then "STARTED" gives "STARTED", and adding
		// "DONE" then gives "STARTED,DONE". The argument is not checked, so a null argument is
		// appended as the text "null".
		if (StringUtils.isNotBlank(this.currentStatus)) {
			currentStatus = new StringBuilder(this.currentStatus).append(",").append(currentStatus).toString();
		}
		setCurrentStatus(currentStatus);
	}

	/**
	 * Overwrites any earlier message instead of appending, so only the latest error is kept;
	 * getError reads it back.
	 */
	public void addErrorMessage(String error) {
		this.errorMessage = error;
	}

	public String getError() {
		return this.errorMessage;
	}

}
