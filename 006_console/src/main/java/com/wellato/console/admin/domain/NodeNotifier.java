/*
 * Hibernate entity for server_node_notifier, with its id taken from the sequence
 * SEQ_node_notifier_id. The action and the tenant id have setters but no getters here, so this
 * class writes them and does not read them back. The status and both detail texts can be read and
 * written. The id has only a getter, so it comes from the sequence on insert.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * A notification for the cluster nodes (master DB): an action with its JSON details for one
 * tenant, and the status the nodes' processing left on it.
 */
@Entity
@Table(name = "server_node_notifier")
public class NodeNotifier extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so a new notifier holds 0 until saving assigns the sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_node_notifier_id")
	@SequenceGenerator(name = "SEQ_node_notifier_id", sequenceName = "SEQ_node_notifier_id")
	@Column(name = "id")
	private long id;

	@Column(name = "action")
	private String action;

	@Column(name = "tenant_id")
	private String tenantId;

	@Column(name = "status")
	private String status;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "status_details")
	private String statusDetails;

	/**
	 * Holds the JSON details of the action as text; nothing here parses or checks them.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "notification_details")
	private String notificationDetails;

	public long getId() {
		return id;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDetails() {
		return statusDetails;
	}

	public void setStatusDetails(String statusDetails) {
		this.statusDetails = statusDetails;
	}

	public String getNotificationDetails() {
		return notificationDetails;
	}

	public void setNotificationDetails(String notificationDetails) {
		this.notificationDetails = notificationDetails;
	}
}
