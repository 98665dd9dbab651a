/*
 * Maps one row of workflow_task to an entity the console mostly reads, with node context as the
 * one writable column. Besides the stored columns it carries taskTypeAlias, which a caller sets
 * after loading and which Hibernate never saves. getFilterColumnsAlias tells a free-text search of
 * tasks to look only in the node description and node type columns.
 */
package com.wellato.console.admin.domain;

import com.wellato.console.admin.dao.WorkflowDataColumnsAlias;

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
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * One node run of a workflow instance (instanceId is the WorkflowInstance id), written by the
 * runtime workflow engine. The node context is stored compressed and encrypted.
 */
@Entity
@Table(name = "workflow_task")
public class WorkflowTask extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The id comes from the sequence SEQ_workflow_task.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_workflow_task")
	@SequenceGenerator(name = "SEQ_workflow_task", sequenceName = "SEQ_workflow_task")
	@Column(name = "id")
	private Long id;

	/**
	 * This is a Long, unlike the String WorkflowInstance.instanceId, so it lines up with
	 * WorkflowInstance.getId().
	 */
	@Column(name = "instance_id")
	private Long instanceId;

	@Column(name = "description")
	private String description;

	@Column(name = "type")
	private String type;

	@Column(name = "status")
	private String status;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_time")
	private Date startTime;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "end_time")
	private Date endTime;

	/**
	 * The column is read as unbounded text into a String, the same as workflow_context on the
	 * instance.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "node_context")
	private String nodeContext;

	/**
	 * This is a boxed Boolean, so a NULL column arrives as null; unboxing getRetryAllowed()
	 * without a null check throws NullPointerException.
	 */
	@Column(name = "retry_allowed")
	private Boolean retryAllowed;

	@Transient
	private String taskTypeAlias;

	/**
	 * The columns a free-text search of tasks looks in.
	 */
	public static WorkflowDataColumnsAlias[] getFilterColumnsAlias() {
		// This builds a new array on each call; status is not searched here, unlike the instance
		// search.
		WorkflowDataColumnsAlias[] columns = { WorkflowDataColumnsAlias.WORKFLOWTASK_NODE_DESCRIPTION,
				WorkflowDataColumnsAlias.WORKFLOWTASK_NODE_TYPE };
		return columns;
	}

	public Long getId() {
		return id;
	}

	public Long getInstanceId() {
		return instanceId;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getNodeContext() {
		return nodeContext;
	}

	public void setNodeContext(String nodeContext) {
		this.nodeContext = nodeContext;
	}

	public Boolean getRetryAllowed() {
		return retryAllowed;
	}

	public String getTaskTypeAlias() {
		return taskTypeAlias;
	}

	public void setTaskTypeAlias(String taskTypeAlias) {
		this.taskTypeAlias = taskTypeAlias;
	}
}
