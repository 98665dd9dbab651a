/*
 * Maps one row of workflow_instance to an entity that the console mostly reads, since the workflow
 * context is the only column with a setter. Every other column keeps the value Hibernate loaded,
 * because the mapping annotations sit on the fields and Hibernate fills those fields directly. The
 * static getFilterColumnsAlias tells a free-text search which three columns to look in: instance
 * id, status and linked key.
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

import org.hibernate.annotations.Type;

/**
 * One run of a workflow, written by the runtime workflow engine. The workflow context is stored
 * compressed and encrypted.
 */
@Entity
@Table(name = "workflow_instance")
public class WorkflowInstance extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The id comes from the database sequence SEQ_workflow_instance, which the named generator
	 * ties to this entity.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_workflow_instance")
	@SequenceGenerator(name = "SEQ_workflow_instance", sequenceName = "SEQ_workflow_instance")
	@Column(name = "id")
	private Long id;

	/**
	 * This is a text identifier, separate from the numeric id; WorkflowTask.instanceId is a Long,
	 * so a task matches on id, not on this column.
	 */
	@Column(name = "instance_id")
	private String instanceId;

	@Column(name = "workflow_id")
	private Long workflowId;

	@Column(name = "status")
	private String status;

	@Column(name = "linked_key")
	private String linkedKey;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "start_time")
	private Date startTime;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "end_time")
	private Date endTime;

	@Column(name = "linked_service")
	private String linkedService;

	@Column(name = "linked_operation")
	private String linkedOperation;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "workflow_context")
	private String workflowContext;

	/**
	 * This is a primitive int, unlike the boxed columns, so it never holds null and is 0 in a
	 * newly built object.
	 */
	@Column(name = "parallel_execution_counter")
	private int parallelExecutionCounter;

	/**
	 * The columns a free-text search of instances looks in.
	 */
	public static WorkflowDataColumnsAlias[] getFilterColumnsAlias() {
		// Each call builds a new array, so a caller can change the one it gets without affecting
		// other searches.
		WorkflowDataColumnsAlias[] columns = { WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_ID,
				WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_STATUS, WorkflowDataColumnsAlias.WORKFLOW_INSTANCE_LINKED_KEY };
		return columns;
	}

	public Long getId() {
		return id;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Long getWorkflowId() {
		return workflowId;
	}

	public String getStatus() {
		return status;
	}

	public String getLinkedKey() {
		return linkedKey;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getLinkedService() {
		return linkedService;
	}

	public String getLinkedOperation() {
		return linkedOperation;
	}

	public String getWorkflowContext() {
		return workflowContext;
	}

	/**
	 * The only setter, so callers can rewrite the stored context text; saving the entity in a
	 * session then writes the new value back to workflow_context.
	 */
	public void setWorkflowContext(String workflowContext) {
		this.workflowContext = workflowContext;
	}

	public int getParallelExecutionCounter() {
		return parallelExecutionCounter;
	}
}
