package com.solvavo.middleware.api.workflow;

import com.solvavo.middleware.exceptions.WorkflowServiceException;

/**
 * Responsible for invoking a workflow.
 */
public interface WorkflowExecutorService {

    /**
     * Executes the workflow.
     * 
     * @return the result of the invocation
     * @throws WorkflowServiceException on failure to invoke workflow.
     */
    String invokeWorkflow() throws WorkflowServiceException;
}
