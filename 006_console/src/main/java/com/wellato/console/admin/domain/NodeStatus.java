/*
 * Maps one row of server_node_status recording, per node id, a status string, a nullable health
 * acknowledgement number and a flag for whether a publish timer is disabled. The key is
 * sequence-generated and has a getter but no setter, so code outside the class cannot set it, and
 * it reads 0 until the row is persisted.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "server_node_status")
public class NodeStatus extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_node_status_id")
	@SequenceGenerator(name = "SEQ_node_status_id", sequenceName = "SEQ_node_status_id")
	@Column(name = "id")
	private long id;

	/**
	 * Declared unique, so there is one row per node id.
	 */
	@Column(name = "node_id", unique = true)
	private String nodeId;

	@Column(name = "node_status")
	private String nodeStatus;

	@Column(name = "health_acknowledge")
	private Long healthAcknowledge;

	/**
	 * This is a primitive boolean, so a new instance starts as false, meaning the timer is not
	 * disabled.
	 */
	@Column(name = "publish_timer_disabled")
	private boolean publishTimerDisabled;

	public boolean isPublishTimerDisabled() {
		return publishTimerDisabled;
	}

	public void setPublishTimerDisabled(boolean isPublishTimerDisabled) {
		this.publishTimerDisabled = isPublishTimerDisabled;
	}

	public void setHealthAcknowledge(Long healthAcknowledge) {
		this.healthAcknowledge = healthAcknowledge;
	}

	public Long getHealthAcknowledge() {
		return healthAcknowledge;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public long getId() {
		return id;
	}

}
