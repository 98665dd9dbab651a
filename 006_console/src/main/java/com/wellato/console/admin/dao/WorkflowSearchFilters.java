/*
 * Lists the workflow search filters, each paired with the key string that getFilterKey returns.
 */
package com.wellato.console.admin.dao;

/**
 * Enumeration of workflow search filters
 *
 */
public enum WorkflowSearchFilters {
    /**
     * Instance status uses the plain key status, while workflow and task status use workflowStatus
     * and taskStatus.
     */
    WORKFLOW_SEARCH("search"), WORKFLOW_STATUS("workflowStatus"), WORKFLOW_ID("workflowId"), WORKFLOWINSTANCE_STATUS("status"), WORKFLOWINSTANCE_TIMERANGE("timeRange"),
    WORKFLOWINSTANCE_ID("workflowInstanceId"), WORKFLOW_TASK_ID("workflowTaskId"), WORKFLOWTASK_STATUS("taskStatus");

    private String filterKey;

    WorkflowSearchFilters(String filterKey) {
	this.filterKey = filterKey;
    }

    public String getFilterKey() {
	return filterKey;
    }
}
