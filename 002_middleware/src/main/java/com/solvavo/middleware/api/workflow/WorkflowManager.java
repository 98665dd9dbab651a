package com.solvavo.middleware.api.workflow;

import com.solvavo.middleware.service.registry.MappableService;

/**
 * Responsible for Communicating with the Workflow engine.
 */
public interface WorkflowManager extends MappableService {

    /**
     * Returns the factory for creating Workflow data builders. The client creates a {@link WorkflowData} using the
     * builder instance returned from this factory method and invokes {@link #getWorkflowExecutorService(WorkflowData)}
     * to execute the workflow.
     * 
     * @return {@link WorkflowDataBuilderFactory}: the workflow data builder factory
     */
    WorkflowDataBuilderFactory getWorkflowDataBuilderFactory();

    /**
     * Returns a workflow executor service for invoking workflows.
     * 
     * @param workflowData the input workflow data
     * @return {@link WorkflowExecutorService}: the workflow executor service
     */
    WorkflowExecutorService getWorkflowExecutorService(WorkflowData workflowData);
}
