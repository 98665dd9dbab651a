package com.solvavo.middleware.api.workflow;

import com.solvavo.middleware.api.workflow.integration.APIWorkflowDataBuilder;

/**
 * Represents a factory for Workflow data builders.
 */
public interface WorkflowDataBuilderFactory {

    /**
     * Returns the event workflow data builder.
     * 
     * @return {@link EventWorkflowDataBuilder}: the event workflow data builder
     */
    EventWorkflowDataBuilder getEventWorkflowDataBuilder();

    /**
     * Returns the API workflow data builder.
     * 
     * @return {@link APIWorkflowDataBuilder} the workflow data builder
     */
    APIWorkflowDataBuilder getAPIWorkflowDataBuilder();
}
