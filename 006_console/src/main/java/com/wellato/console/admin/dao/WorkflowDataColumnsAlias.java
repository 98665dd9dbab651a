/*
 * Maps workflow, workflow instance and workflow task fields to the aliased query columns they read
 * from, each paired with the Hibernate type used to read its values. It can also resolve a
 * constant from its name, ignoring case.
 */
package com.wellato.console.admin.dao;

import org.hibernate.type.DateType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;

/**
 * Enumeration of Workflow Data columns that have alias, together with their hibernate types.
 *
 */
public enum WorkflowDataColumnsAlias
{	
	WORKFLOW_ID("wf.id", LongType.INSTANCE),
	WORKFLOW_NAME("wf.name", StringType.INSTANCE),
	WORKFLOW_VERSION("wf.version", StringType.INSTANCE),
	WORKFLOW_STATUS("wf.status", StringType.INSTANCE),
	WORKFLOW_OBJECT_SERVICE_NAME("wf.objectServiceName", StringType.INSTANCE),
	WORKFLOW_OBJECT_SERVICE_VERSION("wf.objectServiceVersion", StringType.INSTANCE),
	WORKFLOW_TRIGGER("wf.triggerType", StringType.INSTANCE),
	WORKFLOW_INSTANCE_ID("wi.instanceId", StringType.INSTANCE),
	WORKFLOW_INSTANCE_WORKFLOWID("wi.workflowId", LongType.INSTANCE),
	WORKFLOW_INSTANCE_STATUS("wi.status", StringType.INSTANCE),
	WORKFLOW_INSTANCE_LINKED_KEY("wi.linkedKey", StringType.INSTANCE),
	WORKFLOW_INSTANCE_START_TIME("wi.startTime", TimestampType.INSTANCE),
	WORKFLOW_INSTANCE_END_TIME("wi.endTime", TimestampType.INSTANCE), 	
	WORKFLOWTASK_INSTANCE_ID("wt.instanceId", StringType.INSTANCE), 
	WORKFLOWTASK_NODE_DESCRIPTION("wt.description", StringType.INSTANCE), 
	WORKFLOWTASK_NODE_TYPE("wt.type", StringType.INSTANCE), 
	WORKFLOWTASK_STATUS("wt.status", StringType.INSTANCE), 
	/**
	 * Task start and end times are read with DateType, while the instance start and end times
	 * above are read with TimestampType.
	 */
	WORKFLOWTASK_START_TIME("wt.startTime", DateType.INSTANCE), 
	WORKFLOWTASK_END_TIME("wt.endTime", DateType.INSTANCE), 
	WORKFLOW_MODE("wf.mode", StringType.INSTANCE), 
	/**
	 * Unlike the other constants, this one holds two comma-separated columns, so its column name
	 * is a pair of columns rather than a single column.
	 */
	WORKFLOW_INSTANCE_ASSOCIATED_ENTITY("wi.linkedService,wi.linkedOperation", StringType.INSTANCE);

	private final Type type;
	private final String columnName;

	WorkflowDataColumnsAlias(String columnName, Type type) {
		this.columnName = columnName;
		this.type = type;
	}
	
	public Type getType(){
		return type;
	}
	
	public String getColumnName(){
		return columnName;
	}
	
	/**
	 * Compares the argument with each constant's enum name, not its column name, ignoring case, so
	 * "workflow_id" returns WORKFLOW_ID; a null or unmatched name falls through to null.
	 */
	public static WorkflowDataColumnsAlias getWorkflowDataColumnsAlias(String name) {
		for (WorkflowDataColumnsAlias column : WorkflowDataColumnsAlias.values()) {
			if (column.name().equalsIgnoreCase(name)) {
				return column;
			}
		}
		
		return null;
	}
}
