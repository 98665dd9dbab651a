package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * How one node processed one NodeNotifier notification (master DB); the nodes write these rows.
 */
@Entity
@Table(name = "server_notification_process_status")
public class NotificationProcessStatus extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_notification_status_id")
	@SequenceGenerator(name = "SEQ_notification_status_id", sequenceName = "SEQ_notification_status_id")
	@Column(name = "id")
	private long id;

	/**
	 * The id of the NodeNotifier row.
	 */
	@Column(name = "notification_id")
	private long notificationId;

	/**
	 * The id of the node's NodeStatus row.
	 */
	@Column(name = "node_id")
	private Long nodeId;

	@Column(name = "status")
	private String status;

	/**
	 * Why the node failed to process the notification.
	 */
	@Column(name = "error_message")
	private String errorMessage;

	public Long getNodeId() {
		return nodeId;
	}

	public String getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
